/*
 * Runs a deep scan over a small disk image holding a PNG and a ZIP, then restores both found files
 * to a local Dropbox server from the scan screen. UploadSteps holds the expected bytes in IMAGES
 * and drives the sign-in, the error dialog's Retry and the final byte-for-byte check. The server
 * fails its first request, so the upload goes through the Retry path before it succeeds.
 */
package fennevio.apps.undelete.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import fennevio.apps.undelete.servers.DropboxServer;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.svc.RtStorageClientTest;
import fennevio.apps.undelete.util.FileIndex;
import fennevio.apps.undelete.util.FileIndexTest;
import tiny.lib.sync.AuthActivity;

/** Restore to Dropbox from the deep scan's results, read through the found files' mount. Alone in its class: the app process is set up once per JVM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanUploadTest {

    @Rule public PreviewSteps.Unmount unmount = new PreviewSteps.Unmount();

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A PNG and a ZIP found by the scan screen go up to Dropbox under <model>/<volume>/; a server error offers Retry, which then succeeds. */
    @Test
    public void uploadsFoundFilesToDropbox() throws Exception {
        UploadSteps.IMAGES[0] = FileIndexTest.image("png");
        UploadSteps.IMAGES[1] = RtStorageClientTest.zip();
        File disk = tmp.newFile("disk.img");
        try (RandomAccessFile f = new RandomAccessFile(disk, "rw")) {
            // The image is 32 units of 4096 bytes. The PNG starts at unit 3 (byte 12288) and the
            // ZIP at unit 12 (byte 49152), each on a 4096-byte boundary with zeros around it.
            f.setLength(32 * 4096);
            f.seek(3 * 4096);
            f.write(UploadSteps.IMAGES[0]);
            f.seek(12 * 4096);
            f.write(UploadSteps.IMAGES[1]);
        }
        StorageVolume volume = new StorageVolume(disk.getPath(), tmp.getRoot().getPath(), "vfat");
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class,
                ScanActivity.Companion.newIntent(volume, true, false, true, Arrays.asList(FileType.PNG, FileType.ZIP))).setup().get();
        // The test goes on only once exactly two files are found; any other count never satisfies
        // this wait and fails it.
        PreviewSteps.await(() -> FileIndex.instance.foundFiles().size() == 2);

        File folder = new File(activity.getFilesDir(), "dropbox");
        try (DropboxServer server = new DropboxServer(folder)) {
            // One failed request makes the upload show its error dialog once, so Retry is needed
            // and then succeeds.
            server.failures.set(1);
            // Writes the local server's address into the Dropbox account preferences under SERVER;
            // commit writes it synchronously, before the restore starts.
            activity.getSharedPreferences("dropbox_account_prefs_v2", 0).edit().putString("SERVER", server.address()).commit();
            activity.startRestore(new ArrayList<>(FileIndex.instance.foundFiles()));

            // The restore opens the app's sign-in screen, which is built from the intent that
            // UploadSteps.signIn caught. The Dropbox auth screen it starts next is then built from
            // the next started intent. Finally, pause and resume bring the app's sign-in screen
            // back to the front.
            ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, UploadSteps.signIn()).setup();
            Robolectric.buildActivity(com.dropbox.core.android.AuthActivity.class, shadowOf(auth.get()).getNextStartedActivity()).setup();
            auth.pause().resume();

            UploadSteps.retryAfterError(activity);
            // Both files must land in a folder named after the device model and the volume's
            // directory name, under the server's folder.
            UploadSteps.assertUploaded(new File(folder, Build.MODEL + "/" + volume.getDirName()));
        }
    }
}
