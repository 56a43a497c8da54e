/*
 * Exposes a FileSystem through the RtFileSystem stub so another process can drive it. Every call
 * is forwarded with its arguments unchanged, and the file system's result is returned as is. The
 * only extra step is on the callback methods: each scan or save wraps the caller's listener in a
 * new adapter before passing it on, so events from the file system flow through the adapter back
 * to the caller's listener. No state is kept besides the wrapped FileSystem.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileSystem;
import fennevio.apps.undelete.storage.StorageVolume;

import org.jetbrains.annotations.NotNull;

public final class RemoteFileSystemService extends RtFileSystem.Stub {

    /**
     * Every method delegates to this one FileSystem, which is never replaced after construction.
     */
    private final FileSystem fileSystem;

    public RemoteFileSystemService(@NotNull FileSystem fs) {
        this.fileSystem = fs;
    }

    @Override
    public void performFastScan(@NotNull ScanListener listener) throws RemoteException {
        // A new FastScanAdapter is made per call, so each scan reports to its own listener.
        fileSystem.performFastScan(new FastScanAdapter(listener));
    }

    @Override
    public void abortDeepScan() throws RemoteException {
        fileSystem.abortDeepScan();
    }

    @Override
    public void abortFastScan() throws RemoteException {
        fileSystem.abortFastScan();
    }

    @Override
    public boolean canPossiblyWrite(@NotNull String path) throws RemoteException {
        return fileSystem.canPossiblyWrite(path);
    }

    @Override
    public void flush() throws RemoteException {
        fileSystem.flush();
    }

    @Override
    public int getBlockSize() throws RemoteException {
        return fileSystem.getBlockSize();
    }

    @Override
    public long getBlocksCount() throws RemoteException {
        return fileSystem.getBlocksCount();
    }

    @Override
    @NotNull
    public String getMountPoint() throws RemoteException {
        String mountPoint = fileSystem.getMountPoint();
        return mountPoint;
    }

    @Override
    @NotNull
    public StorageVolume getVolume() throws RemoteException {
        StorageVolume volume = fileSystem.getVolume();
        return volume;
    }

    @Override
    public boolean isBlockAllocated(long block) throws RemoteException {
        return fileSystem.isBlockAllocated(block);
    }

    @Override
    public boolean isPaused() throws RemoteException {
        return fileSystem.isPaused();
    }

    @Override
    public boolean isWriteable() throws RemoteException {
        return fileSystem.isWriteable();
    }

    @Override
    public void mount(@NotNull String fs, @NotNull String mountPoint, int readOnly, int noUserXattr, int noSecurityXattr) throws RemoteException {
        fileSystem.mount(fs, mountPoint, readOnly, noUserXattr, noSecurityXattr);
    }

    @Override
    public void pauseScan() throws RemoteException {
        fileSystem.pauseScan();
    }

    @Override
    public boolean readBlock(long block, @NotNull byte[] bytes) throws RemoteException {
        // The caller's buffer is passed straight through, and the boolean result comes from the
        // file system.
        return fileSystem.readBlock(block, bytes);
    }

    @Override
    public void resumeScan() throws RemoteException {
        fileSystem.resumeScan();
    }

    @Override
    public boolean writeBlock(long block, @NotNull byte[] bytes) throws RemoteException {
        return fileSystem.writeBlock(block, bytes);
    }

    @Override
    public void performDeepScan(@NotNull ScanListener listener, int count, @NotNull int[] typeOrdinals) throws RemoteException {
        // count and typeOrdinals pass through untouched; only the listener is wrapped, here in a
        // DeepScanAdapter.
        fileSystem.performDeepScan(new DeepScanAdapter(listener), count, typeOrdinals);
    }

    @Override
    public boolean saveFile(@NotNull FileObject fileObject, @NotNull String filePath, @NotNull SaveListener listener) throws RemoteException {
        // Progress block numbers reach the listener through SaveProgressAdapter, and the
        // listener's boolean answer goes back to the file system.
        return fileSystem.saveFile(fileObject, filePath, new SaveProgressAdapter(listener));
    }
}
