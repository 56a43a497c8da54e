/*
 * Declares stream calls named and shaped like InputStream's that can be made on a service
 * interface. Each may fail with RemoteException, and closing is done by closeStream rather than
 * close.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import org.jetbrains.annotations.Nullable;

import app.service.binder.ServiceInterface;

public interface RemoteInputStream extends ServiceInterface {
    int available() throws RemoteException;

    void closeStream() throws RemoteException;

    void mark(int readLimit) throws RemoteException;

    boolean markSupported() throws RemoteException;

    int read() throws RemoteException;

    int read(@Nullable byte[] buffer) throws RemoteException;

    int read(@Nullable byte[] buffer, int offset, int byteCount) throws RemoteException;

    void reset() throws RemoteException;

    long skip(long byteCount) throws RemoteException;
}
