/*
 * Prepares a FAT volume for scanning. The constructor passes the context, file system, volume and
 * analyzer names to the base class. The initialize hook succeeds only when fs.initialize() reports
 * success. Otherwise it reports error code 1 to the listener with the localized read-failure
 * message and returns false.
 */
package fennevio.apps.undelete.storage.fat;

import android.content.Context;
import android.os.RemoteException;

import java.util.List;

import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.ScanListener;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.base.FileSystemImplBase;

/**
 * The scans of a FAT volume; its fast scan finds the deleted entries of its directories.
 */
public class FatFileSystemHandle extends FileSystemImplBase {

    public FatFileSystemHandle(Context context, FatFileSystem fs, StorageVolume volume, List<String> analyzers) {
        super(context, fs, volume, analyzers);
    }

    @Override
    protected boolean onInitialize(ScanListener listener) throws RemoteException {
        if (!fs.initialize()) {
            listener.onError(1, getContext().getString(R.string.message_fs_failed_read));
            return false;
        }
        return true;
    }
}
