package fennevio.apps.undelete.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fennevio.apps.undelete.servers.DriveServer;
import fennevio.apps.undelete.storage.FileObject;
import tiny.lib.sync.AuthActivity;

/** Restore to Google Drive from the image scan's results. Alone in its class: the app process is set up once per JVM. */
@RunWith(RobolectricTestRunner.class)
public class DriveUploadTest {

    /** Found images go up to Drive (its local replacement) under <drive root>/<model>/<volume>/ after the account is picked; a server error offers Retry, which then succeeds. */
    @Test
    public void uploadsImagesToDrive() throws Exception {
        List<FileObject> files = new ArrayList<>();
        ImageScanActivity activity = UploadSteps.scan(files);
        File folder = new File(activity.getFilesDir(), "drive");
        Account account = new Account("user@example.com", "com.google");
        shadowOf(AccountManager.get(activity)).addAccount(account);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        try (DriveServer server = new DriveServer(folder)) {
            server.failures.set(1);
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("gdrive_server", server.rootUrl()).commit();
            activity.requestAccountsThenRestore(files);

            // Sign-in: the app's auth screen opens the account picker, where the user picks the account.
            AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, UploadSteps.signIn()).setup().get();
            shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));

            UploadSteps.retryAfterError(activity);
            UploadSteps.assertUploaded(new File(folder, "Undeleter/" + Build.MODEL + "/" + activity.getVolume().getDirName()));
        }
    }
}
