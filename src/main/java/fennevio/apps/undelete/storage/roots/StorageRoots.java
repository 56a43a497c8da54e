package fennevio.apps.undelete.storage.roots;

import java.io.File;

import app.context.AppContext;

/**
 * Where the file system of found files is mounted: each found file is readable under it.
 */
public final class StorageRoots {

    private StorageRoots() {
    }

    public static String getDefaultRoot() {
        return new File(AppContext.getContext().getCacheDir(), "found").getAbsolutePath();
    }
}
