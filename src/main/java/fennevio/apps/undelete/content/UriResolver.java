/*
 * Declares a contract for mapping a FileObject to an Android Uri.
 */
package fennevio.apps.undelete.content;

import android.net.Uri;

import fennevio.apps.undelete.storage.FileObject;

import org.jetbrains.annotations.NotNull;

public interface UriResolver {
    @NotNull
    public abstract Uri toUri(@NotNull FileObject file);
}
