package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.servers.DriveServer;
import fennevio.apps.undelete.util.FileIndexTest;
import tiny.lib.sync.AuthActivity;

/** Restore to Google Drive from the image scan's results. Alone in its class: the app process is set up once per JVM. */
@RunWith(RobolectricTestRunner.class)
public class DriveUploadTest {

    /** Found images go up to Drive (its local replacement) under <drive root>/<model>/<volume>/ after the account is picked; a server error offers Retry, which then succeeds. */
    @Test
    public void uploadsImagesToDrive() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        byte[] jpeg = FileIndexTest.image("jpg");
        byte[] png = FileIndexTest.image("png");
        java.nio.file.Files.write(new File(dir, "a.bin").toPath(), jpeg);
        java.nio.file.Files.write(new File(dir, "b.bin").toPath(), png);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ImageScanActivity activity = Robolectric.buildActivity(ImageScanActivity.class).setup().get();
        RecyclerView items = null;
        for (int i = 0; i < 1200 && (items == null || items.getAdapter() == null || items.getAdapter().getItemCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            items = activity.findViewById(R.id.itemsView);
        }
        androidx.recyclerview.widget.SortedList<fennevio.apps.undelete.storage.GenericFileObject> found =
                ((fennevio.apps.undelete.ui.fragments.images.ImageScanFragment.ItemsAdapter2) items.getAdapter()).getItems();
        java.util.List<fennevio.apps.undelete.storage.FileObject> files = new java.util.ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            files.add(found.get(i));
        }

        File folder = new File(dir.getParentFile(), "drive");
        android.accounts.Account account = new android.accounts.Account("user@example.com", "com.google");
        shadowOf(android.accounts.AccountManager.get(activity)).addAccount(account);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        try (DriveServer server = new DriveServer(folder)) {
            server.failures.set(1);
            android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("gdrive_server", server.rootUrl()).commit();
            activity.requestAccountsThenRestore(files);

            // Sign-in: the app's auth screen opens the account picker, where the user picks the account.
            Intent signIn = null;
            for (int i = 0; i < 400 && (signIn == null || !AuthActivity.class.getName().equals(signIn.getComponent().getClassName())); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Thread.sleep(25);
            }
            AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, signIn).setup().get();
            shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                    new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, account.name));

            AlertDialog error = null;
            for (int i = 0; i < 400 && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                Thread.sleep(25);
            }
            assertEquals(activity.getString(R.string.skip), error.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            File target = new File(folder, "Undeleter/" + Build.MODEL + "/" + activity.getVolume().getDirName());
            for (int i = 0; i < 400 && (target.list() == null || target.list().length < 2); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            java.util.Set<String> uploaded = new java.util.HashSet<>();
            for (File f : target.listFiles()) {
                uploaded.add(java.util.Arrays.toString(java.nio.file.Files.readAllBytes(f.toPath())));
            }
            assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(java.util.Arrays.toString(jpeg), java.util.Arrays.toString(png))), uploaded);
        }
    }
}
