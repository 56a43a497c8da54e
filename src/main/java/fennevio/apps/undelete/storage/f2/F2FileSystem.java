package fennevio.apps.undelete.storage.f2;

import fennevio.apps.undelete.storage.generic.GenericFileSystem;

/**
 * The blocks of a volume opened as F2, read like any other device.
 */
public class F2FileSystem extends GenericFileSystem {

    public F2FileSystem(long handle) {
        super(handle);
    }

    /** Null when the device can't be opened. */
    public static F2FileSystem open(String path) {
        GenericFileSystem fs = GenericFileSystem.open(path);
        return fs == null ? null : new F2FileSystem(fs.getHandle());
    }
}
