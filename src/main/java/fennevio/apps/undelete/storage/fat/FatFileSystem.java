package fennevio.apps.undelete.storage.fat;

import fennevio.apps.undelete.storage.generic.GenericFileSystem;

/**
 * The blocks of a volume opened as Fat, read like any other device.
 */
public class FatFileSystem extends GenericFileSystem {

    public FatFileSystem(long handle) {
        super(handle);
    }

    /** Null when the device can't be opened. */
    public static FatFileSystem open(String path) {
        GenericFileSystem fs = GenericFileSystem.open(path);
        return fs == null ? null : new FatFileSystem(fs.getHandle());
    }
}
