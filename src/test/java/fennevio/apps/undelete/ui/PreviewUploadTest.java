package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertArrayEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import fennevio.apps.undelete.servers.DriveServer;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.svc.RtStorageClientTest;

/** Restore to Google Drive from a preview. Alone in its class: the app process is set up once per JVM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewUploadTest {

    @Rule public PreviewSteps.Unmount unmount = new PreviewSteps.Unmount();

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The previewed zip goes up to Drive under <drive root>/<model>/<volume>/ after the reward video and the account pick; a server error offers Retry. */
    @Test
    public void uploadsThePreviewedFileToDrive() throws Exception {
        byte[] zip = RtStorageClientTest.zip();
        PreviewActivity activity = PreviewSteps.open(PreviewSteps.scan(PreviewSteps.disk(tmp.newFile("disk.img"), zip), FileType.ZIP));
        File folder = new File(activity.getFilesDir(), "drive");
        try (DriveServer server = UploadSteps.drive(activity, folder)) {
            activity.requestRestoreToDrive();
            AlertDialog[] gate = new AlertDialog[1];
            PreviewSteps.await(() -> (gate[0] = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog()) != null);
            gate[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            UploadSteps.pickAccount();

            UploadSteps.retryAfterError(activity);
            File target = new File(folder, "Undeleter/" + Build.MODEL + "/" + activity.getVolume().getDirName());
            PreviewSteps.await(() -> target.list() != null && target.list().length == 1 && target.listFiles()[0].length() == zip.length);
            assertArrayEquals(zip, Files.readAllBytes(target.listFiles()[0].toPath()));
        }
    }
}
