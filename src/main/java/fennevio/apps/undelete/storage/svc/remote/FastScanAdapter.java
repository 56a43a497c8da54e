/*
 * Adapts fast-scan events from the storage scan listener stub to a ScanListener, built per call by
 * RemoteFileSystemService.performFastScan, with the same event mapping as DeepScanAdapter. Null
 * status or error text becomes an empty string and a null uid array becomes an empty array, so the
 * listener never gets those nulls; a null file object throws NullPointerException before the
 * listener is called.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import java.util.Objects;

import fennevio.apps.undelete.storage.FileObject;

import org.jetbrains.annotations.Nullable;

public final class FastScanAdapter extends fennevio.apps.undelete.storage.ScanListener.ScanListenerStub {

    final ScanListener listener;

    FastScanAdapter(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgress(int progress, @Nullable String statusMsg) throws RemoteException {
        listener.onStatus(progress, statusMsg != null ? statusMsg : "");
    }

    @Override
    public void onFoldersFound(@Nullable FileObject fileObject, int type, @Nullable long[] uids, int size) throws RemoteException {
        // Folder events reach the listener through onFileUpdated.
        listener.onFileUpdated(Objects.requireNonNull(fileObject), type, uids != null ? uids : new long[0], size);
    }

    @Override
    public void onError(int errorCode, @Nullable String errorMsg) throws RemoteException {
        listener.onError(errorCode, errorMsg != null ? errorMsg : "");
    }

    @Override
    public void onFileFound(@Nullable FileObject fileObject) throws RemoteException {
        listener.onFile(Objects.requireNonNull(fileObject));
    }

    @Override
    public void onFilesFound(@Nullable FileObject fileObject, int type, @Nullable long[] uids, int size) throws RemoteException {
        listener.onFileFound(Objects.requireNonNull(fileObject), type, uids != null ? uids : new long[0], size);
    }
}
