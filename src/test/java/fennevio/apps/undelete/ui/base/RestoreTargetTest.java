/*
 * Tests RestoreActions.restoreToLocal against a RestoreTarget host whose error-detail callback
 * either sets the abort flag or throws. scanTwoImages runs a deep scan over a disk image that
 * FileIndexTest builds with a JPG and a PNG, and returns what FileIndex.instance found. restore
 * then starts the local restore and waits for the host's onRestoreDone. Afterwards the tests check
 * the host's flags, the status text, the output folder and the latest toast.
 */
package fennevio.apps.undelete.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.deep.analyzers.JpgAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.PngAnalyzer;
import fennevio.apps.undelete.ui.widgets.GrowingLayout;
import fennevio.apps.undelete.util.AppSettings;
import fennevio.apps.undelete.util.FileIndex;
import fennevio.apps.undelete.util.FileIndexTest;
import fennevio.apps.undelete.util.TransferListener;
import fennevio.apps.undelete.util.UndeleterSettings;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestoreTargetTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A restore host whose user aborts, or whose restore fails, as the restore starts. */
    static class Host implements RestoreTarget {
        /**
         * A real FragmentActivity gives the host a context, permissions and a parent to inflate
         * the progress views into.
         */
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final AtomicBoolean abort = new AtomicBoolean();
        final GrowingLayout progress = new GrowingLayout(activity);
        /**
         * The status view is inflated from the scan progress layout with progress as parent,
         * without attaching it. The abort test reads its ETA text to see which file the copy loop
         * reached.
         */
        final ProgressStatusView status = new ProgressStatusView(
                LayoutInflater.from(activity).inflate(R.layout.progress_scan_progress, progress, false), null);
        final StorageVolume volume;
        final boolean fail;
        /**
         * Set by the restore through setRestoring and onRestoreDone, and read by the test after
         * restore returns.
         */
        boolean restoring;
        boolean done;

        Host(StorageVolume volume, boolean fail) {
            this.volume = volume;
            this.fail = fail;
        }

        @Override public StorageVolume getVolume() { return volume; }
        @Override public void openFolder(String destination) { }
        @Override public Context getContext() { return activity; }
        @Override public RxPermissions getPermissions() { return new RxPermissions(activity); }
        @Override public boolean isRestoring() { return restoring; }
        @Override public void setRestoring(boolean restoring) { this.restoring = restoring; }
        @Override public ActionMode getActionMode() { return null; }
        @Override public ProgressStatusView getStatusView2() { return status; }
        @Override public GrowingLayout getProgress() { return progress; }
        @Override public AtomicBoolean getAbortFlag2() { return abort; }
        @Override public AppSettings getErrorHandler() { return UndeleterSettings.instance; }
        @Override public void onRestoreDone(Context context) { done = true; }

        @Override public TransferListener getDialogHelper() {
            return new TransferListener() {
                @Override public void onErrorDetail(int code, String source, String detail, String message) {
                    // The only listener method with behavior: with fail set it throws out of the
                    // error report, and otherwise it sets the abort flag that getAbortFlag2
                    // returns.
                    if (fail) {
                        throw new IllegalStateException("restore failed");
                    }
                    abort.set(true);
                }
                @Override public void onCancel(String message) { }
                @Override public void onComplete() { }
                @Override public void onError(int code) { }
                @Override public void onFileResult(String source, String detail, String target) { }
                @Override public void onFinish(String message) { }
                @Override public void onProgress(float progress) { }
                @Override public void onResult(String source, String detail, String target) { }
                @Override public void onStart() { }
                @Override public void onSuccess(String message) { }
            };
        }
    }

    /**
     * Writes both images into the disk image and scans it with only the JPG and PNG analyzers and
     * types. The progress callback ignores its arguments, and the result is a copy of the found
     * files.
     */
    private List<FileObject> scanTwoImages(File disk) throws Exception {
        FileIndexTest.disk(disk, FileIndexTest.image("jpg"), FileIndexTest.image("png"));
        FileIndex index = FileIndex.instance;
        index.scan(index.openFileSystem(new StorageVolume(disk.getPath(), tmp.getRoot().getPath(), "vfat"), true,
                        new String[] {JpgAnalyzer.class.getName(), PngAnalyzer.class.getName()}),
                false, true, true, new int[] {FileType.JPG.ordinal(), FileType.PNG.ordinal()}, new ArrayList<>(), (p, m) -> Unit.INSTANCE);
        return new ArrayList<>(index.foundFiles());
    }

    /**
     * Starts the restore, then polls done up to 800 times at 25 ms. The extra 100 ms sleep and a
     * final looper idle let UI work posted around onRestoreDone run, such as the toast and the
     * status text.
     */
    private void restore(Host host, File out, List<FileObject> files) throws InterruptedException {
        RestoreTarget.RestoreActions.INSTANCE.restoreToLocal(host, host.activity, out, files);
        for (int i = 0; i < 800 && !host.done; i++) {
            Thread.sleep(25);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An abort stops the copy loop at the file it reached: nothing is written and no success is shown. */
    @Test
    public void abortStopsTheCopyLoop() throws Exception {
        List<FileObject> files = scanTwoImages(tmp.newFile("sd.img"));
        assertEquals(2, files.size());
        Host host = new Host(new StorageVolume("sd", tmp.getRoot().getPath(), "vfat"), false);
        File out = new File(tmp.getRoot(), "out");

        restore(host, out, files);

        assertTrue(host.done);
        assertFalse(host.restoring);
        // The status must read the progress text for file 1 of 2, so the loop stopped at the first
        // file.
        assertEquals(host.activity.getString(R.string.restore_files_progress, 1, 2), host.status.getEtaText().getText().toString());
        String[] written = out.list();
        // out.list() is null when the folder was never created; null and empty both count as
        // nothing written.
        assertEquals(0, written == null ? 0 : written.length);
        // A null latest toast means no toast was shown at all, neither success nor error.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** A failed restore shows the error toast only. */
    @Test
    public void failureShowsNoSuccess() throws Exception {
        List<FileObject> files = scanTwoImages(tmp.newFile("sd.img"));
        Host host = new Host(new StorageVolume("sd", tmp.getRoot().getPath(), "vfat"), true);

        restore(host, new File(tmp.getRoot(), "out"), files);

        assertTrue(host.done);
        // The latest toast must be the multi-file error message, so no success toast came after
        // it.
        assertEquals(host.activity.getString(R.string.toast_text_restore_error_multiple), ShadowToast.getTextOfLatestToast());
    }
}
