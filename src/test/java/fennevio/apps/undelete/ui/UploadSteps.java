package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.preference.PreferenceManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.servers.DriveServer;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.ui.fragments.images.ImageScanFragment;
import tiny.lib.sync.AuthActivity;

/** The steps the upload tests share: images found by the image scan, the error dialog's Retry, the uploaded bytes. */
final class UploadSteps {
    static final byte[][] IMAGES = new byte[2][];

    /** Two images on the shared storage, one inside another file, found by the image scan screen and selected there; the screen is returned, with them in files. */
    static ImageScanActivity scan(List<FileObject> files) throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        IMAGES[0] = fennevio.apps.undelete.util.FileIndexTest.image("jpg");
        IMAGES[1] = fennevio.apps.undelete.util.FileIndexTest.image("png");
        Files.write(new File(dir, "a.bin").toPath(), IMAGES[0]);
        // The PNG lies inside a bigger file, with other bytes before and after it.
        byte[] container = new byte[IMAGES[1].length + 600];
        System.arraycopy(IMAGES[1], 0, container, 300, IMAGES[1].length);
        Files.write(new File(dir, "b.bin").toPath(), container);
        ImageScanActivity activity = start(2);
        // A tap on each row selects it; the tapped rows show as selected, the others don't.
        RecyclerView items = activity.findViewById(R.id.itemsView);
        for (int i = 0; i < 2; i++) {
            items.measure(0, 0);
            items.layout(0, 0, 480, 800);
            items.getChildAt(i).performClick();
            items.measure(0, 0);
            items.layout(0, 0, 480, 800);
            for (int row = 0; row < 2; row++) {
                assertEquals(row <= i, ((android.widget.Checkable) items.getChildAt(row)).isChecked());
            }
        }
        files.addAll(((ImageScanFragment.ItemsAdapter2) items.getAdapter()).getSelectedItems());
        assertEquals(2, files.size());
        return activity;
    }

    /** The image scan screen, started as the wizard starts it, once it lists count images of the shared storage. */
    static ImageScanActivity start(int count) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ImageScanActivity activity = Robolectric.buildActivity(ImageScanActivity.class).setup().get();
        PreviewSteps.await(() -> {
            RecyclerView items = activity.findViewById(R.id.itemsView);
            return items != null && items.getAdapter() != null && items.getAdapter().getItemCount() >= count;
        });
        return activity;
    }

    /** The app's sign-in screen, once the upload has started it. */
    static Intent signIn() throws Exception {
        Intent started = null;
        for (int i = 0; i < 400 && (started == null || !AuthActivity.class.getName().equals(started.getComponent().getClassName())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(25);
        }
        return started;
    }

    /** The upload's error dialog offers Retry, Skip and Abort; Retry is pressed. */
    static void retryAfterError(android.app.Activity activity) throws Exception {
        AlertDialog error = null;
        for (int i = 0; i < 400 && (error == null || !error.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(25);
        }
        assertEquals(activity.getString(R.string.skip), error.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(activity.getString(R.string.abort), error.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Both images, byte for byte, end up in target. */
    static void assertUploaded(File target) throws Exception {
        for (int i = 0; i < 400 && (target.list() == null || target.list().length < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Set<Integer> uploaded = new HashSet<>();
        for (File f : target.listFiles()) {
            uploaded.add(Arrays.hashCode(Files.readAllBytes(f.toPath())));
        }
        assertEquals(new HashSet<>(Arrays.asList(Arrays.hashCode(IMAGES[0]), Arrays.hashCode(IMAGES[1]))), uploaded);
    }

    /** The image scan's selection bar has closed, its rows unselected. */
    static void assertSelectionEnded(ImageScanActivity activity) throws Exception {
        RecyclerView items = activity.findViewById(R.id.itemsView);
        ImageScanFragment.ItemsAdapter2 adapter = (ImageScanFragment.ItemsAdapter2) items.getAdapter();
        PreviewSteps.await(() -> adapter.getSelectedItems().isEmpty());
        assertEquals(0, adapter.getSelectedItems().size());
        assertEquals(null, activity.getActionMode());
    }

    static final android.accounts.Account ACCOUNT = new android.accounts.Account("user@example.com", "com.google");

    /** The account on the device, and the Drive replacement over folder, failing its first request, with the client pointed at it. */
    static DriveServer drive(android.app.Activity activity, File folder) throws Exception {
        shadowOf(AccountManager.get(activity)).addAccount(ACCOUNT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        DriveServer server = new DriveServer(folder);
        server.failures.set(1);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("gdrive_server", server.rootUrl()).commit();
        return server;
    }

    /** Sign-in: the app's auth screen opens the account picker, where the user picks the account. */
    static void pickAccount() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, signIn()).setup().get();
        shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT.name));
    }
}
