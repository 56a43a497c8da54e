/*
 * Supplies one native library: a name used in error messages, and an archive stream for a given
 * ABI. NativeLoader calls resolveLibrary for each ABI in turn and treats a null return as not
 * available.
 */
package tiny.lib.misc.utils;

import androidx.annotation.NonNull;

import app.io.UnpackingInputStream;

public abstract class NativeLibraryProvider {

    @NonNull
    public abstract UnpackingInputStream resolveLibrary(NativeLoader.Abi abi);

    @NonNull
    public abstract String getLibraryName();
}
