package fennevio.apps.undelete.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import fennevio.apps.undelete.servers.DropboxServer;
import fennevio.apps.undelete.storage.FileObject;
import tiny.lib.sync.AuthActivity;

/** Restore to Dropbox from the image scan's results. Alone in its class: the app process is set up once per JVM. */
@RunWith(RobolectricTestRunner.class)
public class DropboxUploadTest {

    /** Found images go up to Dropbox (its local replacement) under <model>/<volume>/ after sign-in; a server error offers Retry, which then succeeds. */
    @Test
    public void uploadsImagesToDropbox() throws Exception {
        List<FileObject> files = new ArrayList<>();
        ImageScanActivity activity = UploadSteps.scan(files);
        File folder = new File(activity.getFilesDir(), "dropbox");
        try (DropboxServer server = new DropboxServer(folder)) {
            server.failures.set(1);
            activity.getSharedPreferences("dropbox_account_prefs_v2", 0).edit().putString("SERVER", server.address()).commit();
            activity.startRestore(files);

            // Sign-in: the app's auth screen opens the Dropbox sign-in, which hands over a token and closes.
            ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, UploadSteps.signIn()).setup();
            Robolectric.buildActivity(com.dropbox.core.android.AuthActivity.class, shadowOf(auth.get()).getNextStartedActivity()).setup();
            auth.pause().resume();

            UploadSteps.retryAfterError(activity);
            UploadSteps.assertUploaded(new File(folder, Build.MODEL + "/" + activity.getVolume().getDirName()));
            UploadSteps.assertSelectionEnded(activity);
        }
    }
}
