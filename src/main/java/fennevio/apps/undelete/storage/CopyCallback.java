package fennevio.apps.undelete.storage;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told how many bytes of a file were saved so far; false cancels the save.
 */
public interface CopyCallback extends IInterface {

	boolean onProgress(long bytes) throws RemoteException;

	abstract class SaveCallbackStub extends android.os.Binder implements CopyCallback {
		public SaveCallbackStub() {
			attachInterface(this, "fennevio.apps.undelete.storage.ICopyCallback");
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
