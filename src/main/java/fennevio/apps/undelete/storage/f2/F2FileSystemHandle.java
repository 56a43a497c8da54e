/*
 * Ties an F2FileSystem to GenericFileSystemImpl; it adds nothing but the narrower parameter type.
 */
package fennevio.apps.undelete.storage.f2;

import android.content.Context;

import java.util.List;

import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.generic.GenericFileSystemImpl;

/**
 * The scans of a F2 volume.
 */
public class F2FileSystemHandle extends GenericFileSystemImpl {

    public F2FileSystemHandle(Context context, F2FileSystem fs, StorageVolume volume, List<String> analyzers) {
        super(context, fs, volume, analyzers);
    }
}
