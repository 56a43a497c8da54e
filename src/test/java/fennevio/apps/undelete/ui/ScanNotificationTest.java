/*
 * Checks what happens to a deep scan of a 4 GiB image file when its scan screen goes to the
 * background. The scan pauses and a notification is posted, and that notification's first action
 * brings the screen back and resumes the scan. Destroying the paused screen instead ends the scan.
 * Both tests start from leftWhileScanning, which drives the activity through Robolectric and reads
 * scan state through the shared FileIndex.instance. scanning() detects a live scan by looking for
 * a performDeepScan frame on any thread's stack.
 */
package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.util.FileIndex;

@RunWith(RobolectricTestRunner.class)
public class ScanNotificationTest {

    @Rule public PreviewSteps.Unmount unmount = new PreviewSteps.Unmount();

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The scan screen, its deep scan of a large volume under way, left with Home: the scan is paused. */
    private ActivityController<ScanActivity> leftWhileScanning() throws Exception {
        File disk = tmp.newFile("big.img");
        try (RandomAccessFile f = new RandomAccessFile(disk, "rw")) {
            // 4L << 30 is 4 GiB, set by length alone with no bytes written, so the deep scan stays
            // busy long enough to be paused partway through.
            f.setLength(4L << 30);
        }
        StorageVolume volume = new StorageVolume(disk.getPath(), tmp.getRoot().getPath(), "vfat");
        ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class,
                ScanActivity.Companion.newIntent(volume, true, false, true, Collections.singletonList(FileType.JPG))).setup();
        // Waits until the scan has opened its file system, so the isPaused check below reads a
        // real object; the sleep then lets the scan get under way.
        PreviewSteps.await(() -> FileIndex.instance.getFileSystem() != null);
        Thread.sleep(500);

        // userLeaving before pause and stop is how Robolectric mimics pressing Home, which is the
        // case that must pause the scan.
        screen.userLeaving().pause().stop();
        assertTrue(FileIndex.instance.getFileSystem().isPaused());
        return screen;
    }

    /** Leaving the screen pauses the scan behind a notification; its resume action brings the screen back, which resumes the scan. */
    @Test
    public void pauseAndResumeFromTheNotification() throws Exception {
        ActivityController<ScanActivity> screen = leftWhileScanning();
        NotificationManager notifications = (NotificationManager) screen.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The paused-scan notification is looked up through the shadow manager by its id, 2.
        Notification paused = shadowOf(notifications).getNotification(2);
        assertNotNull(paused);

        // The first action's PendingIntent is unwrapped to its saved intent and delivered as a new
        // intent, and restart and resume bring the screen to the front as a tap would.
        Intent resume = shadowOf(paused.actions[0].actionIntent).getSavedIntent();
        screen.newIntent(resume).restart().resume();
        // Back in front, the screen shows a dialog; once it appears, the scan must no longer be
        // paused.
        PreviewSteps.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(FileIndex.instance.getFileSystem().isPaused());
        screen.get().finish();
    }

    /** Closing the screen of a paused scan aborts it, and the scan ends. */
    @Test
    public void closingThePausedScreenEndsTheScan() throws Exception {
        leftWhileScanning().destroy();
        // Destroying the screen ends the scan on another thread, so the test waits for every
        // thread to leave performDeepScan.
        PreviewSteps.await(() -> !scanning());
        assertFalse(scanning());
    }

    /**
     * True while any thread of the JVM has performDeepScan on its stack, which finds the scan
     * thread without holding a reference to it.
     */
    private static boolean scanning() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().equals("performDeepScan")));
    }
}
