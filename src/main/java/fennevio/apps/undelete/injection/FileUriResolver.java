/*
 * Turns a FileObject into a Uri by delegating to FileObjectContentProvider, so the URI format is
 * defined in one place.
 */
package fennevio.apps.undelete.injection;

import android.net.Uri;

import fennevio.apps.undelete.content.FileObjectContentProvider;
import fennevio.apps.undelete.content.UriResolver;
import fennevio.apps.undelete.storage.FileObject;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class FileUriResolver implements UriResolver {
   FileUriResolver() {}

   @Override
   @NotNull
   public Uri toUri(@NotNull FileObject file) {
      // Throws on a null file before the provider is called.
      Intrinsics.checkParameterIsNotNull(file, "file");
      FileObjectContentProvider.Companion companion = FileObjectContentProvider.Companion;
      return companion.toUri(file);
   }
}
