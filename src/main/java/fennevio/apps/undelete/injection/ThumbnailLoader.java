package fennevio.apps.undelete.injection;

import android.graphics.Bitmap;

import com.squareup.picasso.Request;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.util.FileIndex;
import fennevio.apps.undelete.util.FileUtils;
import fennevio.apps.undelete.util.UndeleterRequestHandler;

import java.io.IOException;

import k.a.a.a.k_2;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.UnitConversions;

public final class ThumbnailLoader extends UndeleterRequestHandler {
   ThumbnailLoader() {}

   @Override
   @Nullable
   protected Bitmap decodeThumbnail(@NotNull FileType type, @NotNull FileObject item, @NotNull Request request) throws IOException {
      Intrinsics.checkParameterIsNotNull(type, "type");
      Intrinsics.checkParameterIsNotNull(item, "item");
      Intrinsics.checkParameterIsNotNull(request, "request");
      Bitmap bitmap;
      if (type == FileType.EPUB) {
         // EPUB thumbnails come from the book's cover resource
         k.a.a.b.d_2 reader = new k.a.a.b.d_2();
         j.a.a.b target = new j.a.a.b(FileIndex.AppStorage.getCurrent().getAccessor(), item, "");
         k.a.a.a.b book = reader.a(target, "UTF-8");
         Intrinsics.checkExpressionValueIsNotNull(book, "book");
         k_2 resource = book.a();
         bitmap = resource != null?FileUtils.decodeAndResample5(resource.a(), item, UnitConversions.formatCount(50), UnitConversions.formatCount(50)):null;
      } else {
         bitmap = super.decodeThumbnail(type, item, request);
      }

      return bitmap;
   }
}
