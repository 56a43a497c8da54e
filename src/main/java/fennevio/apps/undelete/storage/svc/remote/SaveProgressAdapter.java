/*
 * Adapts a SaveListener to the CopyCallback save stub for RemoteFileSystemService.saveFile,
 * passing each progress block number through and returning the listener's boolean answer
 * unchanged.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.CopyCallback;

public final class SaveProgressAdapter extends CopyCallback.SaveCallbackStub {

    final SaveListener listener;

    SaveProgressAdapter(SaveListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onProgress(long block) throws RemoteException {
        return listener.onProgress(block);
    }
}
