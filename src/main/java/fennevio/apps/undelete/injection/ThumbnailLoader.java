/*
 * Picasso request handler that makes EPUB thumbnails from the book's cover image and passes every
 * other file type to the base handler.
 */
package fennevio.apps.undelete.injection;

import android.graphics.Bitmap;

import com.squareup.picasso.Request;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.util.FileIndex;
import fennevio.apps.undelete.util.FileUtils;
import fennevio.apps.undelete.util.UndeleterRequestHandler;

import java.io.IOException;

import nl.siegmann.epublib.domain.Resource;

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
         nl.siegmann.epublib.epub.EpubReader reader = new nl.siegmann.epublib.epub.EpubReader();
         // Reads the file's bytes through the app's storage provider, so recovered items that are
         // not plain files can still be parsed.
         fennevio.apps.undelete.storage.io.FileObjectInputStream target = new fennevio.apps.undelete.storage.io.FileObjectInputStream(FileIndex.AppStorage.getInstance().getStorageProvider(), item, "");
         // Parses the whole book with UTF-8 as the encoding; parse errors surface as IOException
         // to Picasso.
         nl.siegmann.epublib.domain.Book book = reader.readEpub(target, "UTF-8");
         Intrinsics.checkExpressionValueIsNotNull(book, "book");
         Resource resource = book.getCoverImage();
         // With no cover resource the result is null, meaning no thumbnail. Otherwise the cover
         // bytes are decoded and resampled using the same value for width and height.
         bitmap = resource != null?FileUtils.decodeAndResample(resource.getData(), item, UnitConversions.formatCount(50), UnitConversions.formatCount(50)):null;
      } else {
         // All non-EPUB types use the inherited decoding.
         bitmap = super.decodeThumbnail(type, item, request);
      }

      return bitmap;
   }
}
