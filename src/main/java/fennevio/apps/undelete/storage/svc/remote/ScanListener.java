/*
 * Callbacks a scan reports through: status and error codes with a message, and FileObjects, where
 * found and updated ones also carry a cursor, a long array filter and a level.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.FileObject;

import org.jetbrains.annotations.NotNull;

import app.service.binder.ServiceInterface;

public interface ScanListener extends ServiceInterface {
    void onStatus(int status, @NotNull String message) throws RemoteException;
    void onFile(@NotNull FileObject fileObject) throws RemoteException;
    void onFileFound(@NotNull FileObject fileObject, int cursor, @NotNull long[] filter, int level) throws RemoteException;
    void onFileUpdated(@NotNull FileObject fileObject, int cursor, @NotNull long[] filter, int level) throws RemoteException;
    void onError(int errCode, @NotNull String message) throws RemoteException;
}
