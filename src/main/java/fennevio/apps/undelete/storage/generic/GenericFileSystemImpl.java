/*
 * Scan logic for the generic file system. The fast scan does nothing. Initialization only asks the
 * FileSystem to initialize, and if that returns false it reports error code 1 with the localized
 * read-failure message to the listener.
 */
package fennevio.apps.undelete.storage.generic;

import android.content.Context;
import android.os.RemoteException;

import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.ScanListener;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.base.FileSystem;
import fennevio.apps.undelete.storage.base.FileSystemImplBase;

import java.util.List;

public class GenericFileSystemImpl extends FileSystemImplBase
{
	public GenericFileSystemImpl(Context context, FileSystem fs, StorageVolume storageVolume, List<String> paths)
	{
		super(context, fs, storageVolume, paths);
	}

	@Override
	public void performFastScan(ScanListener listener) throws RemoteException
	{
	}

	@Override
	protected boolean onInitialize(final ScanListener listener) throws RemoteException
	{
		if(!fs.initialize())
		{
			listener.onError(1, getContext().getString(R.string.message_fs_failed_read));
			// Returning false after the listener has been told lets the caller stop without
			// sending a second error.
			return false;
		}
		
		return true;
	}
}
