/*
 * Callback told how many bytes have been saved so far, which answers with a boolean.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import app.service.binder.ServiceInterface;

public interface SaveListener extends ServiceInterface {
    boolean onProgress(long bytesSaved) throws RemoteException;
}
