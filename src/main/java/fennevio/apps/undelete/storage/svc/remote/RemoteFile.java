package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import app.service.binder.ServiceInterface;

/**
 * A file on the device as the root service sees it.
 */
public interface RemoteFile extends ServiceInterface {

    boolean exists() throws RemoteException;

    boolean canRead2() throws RemoteException;

    String getPath() throws RemoteException;

    /** Copies the file to newPath, owned by uid and gid. */
    boolean openFile(String newPath, int uid, int gid) throws RemoteException;
}
