package fennevio.apps.undelete.storage.fat;

import android.content.Context;

import java.util.List;

import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.generic.GenericFileSystemImpl;

/**
 * The scans of a Fat volume.
 */
public class FatFileSystemHandle extends GenericFileSystemImpl {

    public FatFileSystemHandle(Context context, FatFileSystem fs, StorageVolume volume, List<String> analyzers) {
        super(context, fs, volume, analyzers);
    }
}
