package tiny.lib.misc.utils;

import app.io.UnpackingInputStream;

/**
 * Provider of the native licence library; no build of that library ships, so none is found for
 * any ABI and loading it fails.
 */
public class ResourceRegistry extends NativeLibraryProvider {

    @Override
    public UnpackingInputStream resolveLibrary(NativeLoader.Abi abi) {
        return null;
    }

    @Override
    public String getLibraryName() {
        return "resources";
    }
}
