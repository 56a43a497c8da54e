/*
 * Operations a storage service offers over a binder: open storage at a path, scan a volume, copy
 * and delete by path, open a DataSource or a RemoteInputStream, list volumes, get a RemoteFile,
 * report a version and close. Every method declares RemoteException, so callers must handle a
 * failed call.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.StorageVolume;

import org.jetbrains.annotations.NotNull;

import app.service.binder.ServiceInterface;

public interface StorageService2 extends ServiceInterface {

    int INTERFACE_VERSION = 1;

    @NotNull
    RemoteDatabase openStorage(@NotNull String path) throws RemoteException;

    @NotNull
    RemoteFileSystem scanVolume(@NotNull StorageVolume volume, boolean maxDepth, @NotNull String[] extensions) throws RemoteException;

    boolean copyFile(@NotNull String sourcePath, @NotNull String targetPath, int maxAttempts, int bufferSize, int maxBytes) throws RemoteException;

    @NotNull
    DataSource openDataSource(@NotNull String path) throws RemoteException;

    @NotNull
    RemoteInputStream openInputStream(@NotNull String path) throws RemoteException;


    void delete(@NotNull String path) throws RemoteException;

    @NotNull
    StorageVolume[] getVolumes() throws RemoteException;

    @NotNull
    RemoteFile getFile(@NotNull String path) throws RemoteException;

    int getVersion() throws RemoteException;

    void close() throws RemoteException;



    /**
     * Interface fields are static and final, so companion always refers to the single INSTANCE,
     * which the private constructor keeps unique.
     */
    @NotNull
    Companion companion = Companion.INSTANCE;

    final class Companion {
        final static Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
