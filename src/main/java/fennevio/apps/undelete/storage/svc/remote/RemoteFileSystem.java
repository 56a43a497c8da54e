/*
 * Declares the block-level file-system operations offered across the binder.
 * RemoteFileSystemService implements it by forwarding each method to a FileSystem. Callers read
 * and write raw blocks by index, mount the volume, run fast or deep scans with a ScanListener,
 * pause, resume or abort those scans, and save a found FileObject with progress reported to a
 * SaveListener.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.StorageVolume;

import org.jetbrains.annotations.NotNull;

public interface RemoteFileSystem extends app.service.binder.ServiceInterface {

    boolean readBlock(long block, @NotNull byte[] buffer) throws RemoteException;

    boolean writeBlock(long block, @NotNull byte[] buffer) throws RemoteException;

    void close() throws RemoteException;

    boolean isBlockAllocated(long block) throws RemoteException;

    boolean canPossiblyWrite(@NotNull String path) throws RemoteException;

    int getBlockSize() throws RemoteException;

    long getBlocksCount() throws RemoteException;

    @NotNull
    StorageVolume getVolume() throws RemoteException;

    boolean isPaused() throws RemoteException;

    boolean isWriteable() throws RemoteException;

    void resumeScan() throws RemoteException;

    void mount(@NotNull String fsType, @NotNull String mountPoint, int readOnly, int noUserXattr, int noSecurityXattr) throws RemoteException;

    @NotNull
    String getMountPoint() throws RemoteException;

    void flush() throws RemoteException;

    void pauseScan() throws RemoteException;

    void abortDeepScan() throws RemoteException;

    void abortFastScan() throws RemoteException;

    /**
     * In RemoteFileSystemService, typeCount and the type array are handed to the file system
     * unchanged.
     */
    void performDeepScan(@NotNull ScanListener scanListener, int typeCount, @NotNull int[] type) throws RemoteException;

    void performFastScan(@NotNull ScanListener scanListener) throws RemoteException;

    /**
     * The result is whatever the file system's save returns; progress goes through a
     * SaveProgressAdapter wrapped around saveCallback.
     */
    boolean saveFile(@NotNull FileObject fileObject, @NotNull String whereTo, @NotNull SaveListener saveCallback) throws RemoteException;
}
