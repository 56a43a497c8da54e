/*
 * Ext-specific initialization step of the scan base. It runs the file system's initialize. When
 * that fails, it reports error code 1 with the localized read-failure message to the scan listener
 * and returns false.
 */
package fennevio.apps.undelete.storage.ext;

import android.content.Context;
import android.os.RemoteException;

import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.ScanListener;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.base.FileSystem;
import fennevio.apps.undelete.storage.base.FileSystemImplBase;

import java.util.List;

public class ExtFileSystemImpl extends FileSystemImplBase {

    public ExtFileSystemImpl( final Context context, final FileSystem fs,
            final StorageVolume storageVolume, final List<String> fsTypes ) {
        super( context, fs, storageVolume, fsTypes );
    }

    @Override
    protected boolean onInitialize( final ScanListener scanListener ) throws RemoteException {

        if ( !this.fs.initialize() ) {
            scanListener.onError( 1,
                    getContext().getString( R.string.message_fs_failed_read ) );
            return false;
        }

        return true;
    }
}
