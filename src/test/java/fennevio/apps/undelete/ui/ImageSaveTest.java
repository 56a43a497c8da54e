package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import fennevio.apps.undelete.storage.FileObject;

/** Saving the image scan's results behind the rewarded-ad gate. Alone in its class: the app process is set up once per JVM. */
@RunWith(RobolectricTestRunner.class)
public class ImageSaveTest {

    /** After the reward video, the selected images are written byte for byte to the Undeleter folder of the shared storage. */
    @Test
    public void savesImagesAfterTheRewardVideo() throws Exception {
        List<FileObject> files = new ArrayList<>();
        ImageScanActivity activity = UploadSteps.scan(files);
        activity.requestRestoreToDrive(files);
        AlertDialog gate = null;
        for (int i = 0; i < 400 && gate == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            gate = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(25);
        }
        assertTrue(gate.isShowing());
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UploadSteps.assertUploaded(new File(Environment.getExternalStorageDirectory(), "Undeleter"));
        UploadSteps.assertSelectionEnded(activity);
    }
}
