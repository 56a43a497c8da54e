/*
 * Contract for a random-access byte source reachable through a binder: read bytes from a position,
 * report the total size, and release it.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import org.jetbrains.annotations.NotNull;

import app.service.binder.ServiceInterface;

public interface DataSource extends ServiceInterface {

    int readAt(long position, @NotNull byte[] buffer, int offset, int size) throws RemoteException;
    long getSize() throws RemoteException;
    void release() throws RemoteException;
}
