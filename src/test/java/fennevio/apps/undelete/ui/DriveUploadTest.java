package fennevio.apps.undelete.ui;

import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.undelete.servers.DriveServer;
import fennevio.apps.undelete.storage.FileObject;

/** Restore to Google Drive from the image scan's results. Alone in its class: the app process is set up once per JVM. */
@RunWith(RobolectricTestRunner.class)
public class DriveUploadTest {

    /** Found images go up to Drive (its local replacement) under <drive root>/<model>/<volume>/ after the account is picked; a server error offers Retry, which then succeeds. */
    @Test
    public void uploadsImagesToDrive() throws Exception {
        List<FileObject> files = new ArrayList<>();
        ImageScanActivity activity = UploadSteps.scan(files);
        File folder = new File(activity.getFilesDir(), "drive");
        try (DriveServer server = UploadSteps.drive(activity, folder)) {
            activity.requestAccountsThenRestore(files);
            UploadSteps.pickAccount();

            UploadSteps.retryAfterError(activity);
            UploadSteps.assertUploaded(new File(folder, "Undeleter/" + Build.MODEL + "/" + activity.getVolume().getDirName()));
            UploadSteps.assertSelectionEnded(activity);
        }
    }
}
