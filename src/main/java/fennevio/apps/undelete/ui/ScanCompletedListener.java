/*
 * Shared callback for media scans that ignores the scanned path and URI, so completion triggers no
 * action.
 */
package fennevio.apps.undelete.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final ScanCompletedListener instance = new ScanCompletedListener();

    @Override
    public final void onScanCompleted(String path, Uri uri) {
    }
}
