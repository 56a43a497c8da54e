/*
 * Fills a FileIndex.ScanCallback for scanning one storage volume with three handlers. Progress
 * updates and each found file refresh the job's status with the volume path and the number of
 * files FileIndex has found so far. A found file also acquires its file system and, on the UI
 * thread, starts a per-file scan on the shared executor. An error shows the message with an action
 * that starts a deep scan job. All handlers reach the fragment and job through startScan.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import androidx.fragment.app.Fragment;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.ui.base.JobFragment;
import fennevio.apps.undelete.util.FileIndex;

import java.util.concurrent.ExecutorService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.AsyncKt;

final class VolumeRestoreConfig extends Lambda implements Function1 {
    final StorageVolume volume;
    final StartScanJob startScan;
    final ExecutorService executor;

    public final void configure(@NotNull FileIndex.ScanCallback receiver) {
        // progress update
        final class ProgressUpdater extends Lambda implements Function2 {

            /**
             * Takes the progress value from the scanner as is and redraws the title and count
             * text.
             */
            public final void update(int progress, @Nullable String message) {
                StartScanJob scanJob = startScan;
                JobFragment.Job job = scanJob.job;
                String title = scanJob.configurator.fragment.getString(R.string.restore_scanning_volume, new Object[]{volume.getPath()});

                Fragment fragment = startScan.configurator.fragment;
                // The count comes from FileIndex.instance.foundFiles(), used both to pick the
                // plural form and as its format argument.
                String text = fragment.getString(
                        R.string.count_records_eta, new Object[] {fragment.getResources().getQuantityString(R.plurals.items_found_quantity,
                        FileIndex.instance.foundFiles().size(),
                        new Object[] {FileIndex.instance.foundFiles().size()})
                        , startScan.job.getProgress().formatEta()});

                JobFragment.Job.updateProgress(job, progress, title, text, false, 8, null);
            }

            @Override
            public Object invoke(Object progress, Object message) {
                // The scanner passes progress as a boxed Number, so intValue() accepts any numeric
                // type.
                update(((Number) progress).intValue(), (String) message);
                return Unit.INSTANCE;
            }

            ProgressUpdater() {
                super(2);
            }
        }

        receiver.onProgress(new ProgressUpdater());
        // file found
        final class FileSaved extends Lambda implements Function1 {

            public final void handle(@NotNull FileObject it) {
                // Acquires the file's file system before the per-file scan is posted to the UI
                // thread.
                startScan.configurator.fragment.acquireFileSystem(it.getStorageSource());

                final class ScanSaveAction extends Lambda implements Function0 {
                    @Override
                    public Object invoke() {
                        runScan();
                        return Unit.INSTANCE;
                    }

                    public final void runScan() {
                        BaseRestoreSupportFragment fragment = startScan.configurator.fragment;
                        ExecutorService service = executor;
                        // Every found file is scanned with the same executor passed to this
                        // config.
                        fragment.scan(service, it);
                    }

                    ScanSaveAction() {
                        super(0);
                    }
                }

                // runOnUi takes the fragment, so the scan call is made on the UI thread.
                AsyncKt.runOnUi(startScan.configurator.fragment, new ScanSaveAction());
                JobFragment.Job job = startScan.job;
                // A found file leaves the progress value unchanged; only the title and count text
                // are redrawn.
                int value = job.getProgress().getProgress();
                String title = startScan.configurator.fragment.getString(R.string.restore_scanning_volume, new Object[]{volume.getPath()});

                Fragment fragment = startScan.configurator.fragment;
                String text = fragment.getString(
                        R.string.count_records_eta, new Object[] {fragment.getResources().getQuantityString(R.plurals.items_found_quantity,
                        FileIndex.instance.foundFiles().size(),
                        new Object[] {FileIndex.instance.foundFiles().size()})
                        , startScan.job.getProgress().formatEta()});

                JobFragment.Job.updateProgress(job, value, title, text, false, 8, null);
            }

            @Override
            public Object invoke(Object file) {
                handle((FileObject) file);
                return Unit.INSTANCE;
            }

            FileSaved() {
                super(1);
            }
        }

        receiver.onFileFound(new FileSaved());
        // error handler
        final class ErrorHandler extends Lambda implements Function2 {

            /**
             * The message is wrapped in a RuntimeException for showError and may be null.
             */
            public final void handleError(int code, @Nullable String message) {
                final class FinishAction extends Lambda implements Function0 {
                    @Override
                    public Object invoke() {
                        finish();
                        return Unit.INSTANCE;
                    }

                    public final void finish() {
                        // Builds the deep scan job for this fragment and starts it.
                        startScan.configurator.fragment.startJob(BaseRestoreSupportFragment.runDeepScan$default(startScan.configurator.fragment, null, 1, null));
                    }

                    FinishAction() {
                        super(0);
                    }
                }

                JobFragment.showError(startScan.configurator.fragment, new RuntimeException(message),
                        new FinishAction(), 0, 0, 12, null);
            }

            @Override
            public Object invoke(Object code, Object message) {
                handleError(((Number) code).intValue(), (String) message);
                return Unit.INSTANCE;
            }

            ErrorHandler() {
                super(2);
            }
        }

        receiver.onError(new ErrorHandler());
    }

    @Override
    public Object invoke(Object callback) {
        this.configure((FileIndex.ScanCallback) callback);
        return Unit.INSTANCE;
    }


    /**
     * volume gives the path for titles, startScan the job and fragment, and executor the pool for
     * per-file scans.
     */
    VolumeRestoreConfig(StorageVolume volume, StartScanJob startScan, ExecutorService executor) {
        super(1);
        this.volume = volume;
        this.startScan = startScan;
        this.executor = executor;
    }
}
