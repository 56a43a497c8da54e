/*
 * Declares a factory that maps a FileObject to a Fragment, and it may return null instead.
 */
package fennevio.apps.undelete.ui.base;

import androidx.fragment.app.Fragment;

import fennevio.apps.undelete.storage.FileObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FragmentFactory {
    @Nullable
    Fragment createFragment(@NotNull FileObject file);
}
