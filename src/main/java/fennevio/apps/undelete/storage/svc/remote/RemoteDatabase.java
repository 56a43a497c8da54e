package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import app.service.binder.ServiceInterface;

/**
 * A SQLite database opened by the root service, queried from the app.
 */
public interface RemoteDatabase extends ServiceInterface {

    RemoteCursor rawQuery(String sql, String[] args) throws RemoteException;

    void close() throws RemoteException;
}
