/*
 * Sets up the hooks of a JobFragment.Job that scans a copied message database for restorable
 * records. When the start hook (ScanWork) runs, it copies the database through the fragment and
 * adds the rows that copy already holds to the fragment's known cells. It then scans the raw file
 * with RecordScanner into a MessageStorage, deletes the copy and its side files, and refreshes the
 * view. The error and cancel hooks both clear the init hook. A failed copy does the same before it
 * shows an error dialog on the UI thread.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.io.RandomAccessInputStream;
import fennevio.apps.undelete.storage.sqlite.RecordScanner;
import fennevio.apps.undelete.storage.sqlite.messages.MessageStorage;
import fennevio.apps.undelete.ui.base.JobFragment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import tiny.lib.kt.actions.AsyncKt;
import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.log.TinyLogger;

final class RestoreJobSetup2 extends Lambda implements Function1
{
    final BaseRestoreSupportFragment fragment;
    /**
     * When true, configure installs the fragment's default deep-scan action as the job's init
     * hook. Otherwise the init hook is left as it was.
     */
    final boolean withInit;
    final Bundle args;

    public final void configure(@NotNull JobFragment.Job job) {
        job.setOnNotification(new NotificationConfigurator(this));
        if (this.withInit) {
            // The Kotlin default-argument bridge with mask 1 makes runDeepScan use the default
            // value for its first optional parameter, so the passed null is ignored.
            job.setOnInit(BaseRestoreSupportFragment.runDeepScan$default(this.fragment, null, 1, null));
        }
        job.setOnStart(new ScanWork(job));
        // A failed job logs only when debug logging is on, and always drops the init hook.
        job.setOnError(error -> {
            if (TinyLogger.debugEnabled) {
                LogExtensions.logDebugSelf(job, "ERROR", null);
            }
            job.setOnInit((Function1) null);
            return Unit.INSTANCE;
        });
        job.setOnFinish(EmptyAction.INSTANCE);
        job.setOnCancel(() -> {
            job.setOnInit((Function1) null);
            return Unit.INSTANCE;
        });
    }

    @Override
    public Object invoke(Object job) {
        this.configure((JobFragment.Job) job);
        return Unit.INSTANCE;
    }

    RestoreJobSetup2(BaseRestoreSupportFragment fragment, boolean withInit, Bundle args) {
        super(1);
        this.fragment = fragment;
        this.withInit = withInit;
        this.args = args;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the cast does no check and the
        // original Throwable leaves unchanged. The return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * The start hook. Its steps must run in order, because each later step reads the copied file
     * produced by the first.
     */
    final class ScanWork extends Lambda implements Function0
    {
        final RestoreJobSetup2 setup = RestoreJobSetup2.this;
        final JobFragment.Job job;

        @Override
        public Object invoke() {
            this.perform();
            return Unit.INSTANCE;
        }

        public final void perform() {
            try {
                job.getProgress().setMax2(10000);
                JobFragment.Job.updateProgress(job, -1, R.string.restore_copying, false, false, 8, null);

                File file;
                try {
                    // Nothing can be scanned without a copy. The init hook is cleared, the error
                    // is shown on the UI thread, and the job body stops here.
                    file = fragment.getCopiedDatabase(args);
                } catch (Exception e) {
                    job.setOnInit((Function1) null);
                    AsyncKt.runOnUi(fragment, new ErrorDialogAction(this, e));
                    return;
                }

                // Collect the cells the copied database already holds
                try (SQLiteDatabase database = fragment.openReadOnly(file);
                     Cursor cursor = fragment.queryCursor(database)) {
                    // Failing to read existing rows is only logged. The raw scan below still runs,
                    // but with fewer known cells to compare against.
                    fragment.getKnownCells().addAll(fragment.parseCells(cursor));
                } catch (Exception e) {
                    LogExtensions.logWarnSelf(job, "Error", e);
                }

                MessageStorage storage = fragment.openDb(file);
                Collection processed = new ArrayList<>();
                try (RandomAccessInputStream stream = new RandomAccessInputStream(new RandomAccessFile(file, "r"))) {
                    // RecordScanner reads the raw file bytes through a random-access stream and
                    // writes what it finds into storage. The stream is closed even if the scan
                    // throws.
                    RecordScanner.INSTANCE.scan(stream, storage, new CellActionConfigurator(this, storage));
                }

                JobFragment.Job.updateProgress(job, -1, R.string.restore_finishing, false, false, 8, null);
                file.delete();
                // SQLite keeps write-ahead-log state in "-shm" and "-wal" files beside the
                // database, so these are removed along with the copy.
                new File(file.getAbsolutePath() + "-shm").delete();
                new File(file.getAbsolutePath() + "-wal").delete();
                if (!processed.isEmpty() && !job.isCancelled()) {
                    SystemClock.sleep(2000L);
                }

                // A paused job gets a status line with the selected-cell count before it resumes.
                // For example, 3 selected cells give the quantity string for 3 inside
                // count_items_found, and the current progress value is kept.
                if (job.isPaused()) {
                    int progress = job.getProgress().getProgress();
                    String count = fragment.getString(R.string.count_items_found,
                            fragment.getResources().getQuantityString(R.plurals.items_found_quantity,
                                    fragment.getSelectedCells().size(),
                                    Integer.valueOf(fragment.getSelectedCells().size())));
                    JobFragment.Job.updateProgress(job, progress, R.string.restore_status, count, false, 8, null);
                    job.resume();
                }

                fragment.refreshView();
            } catch (Throwable undeclared) {
                throw sneakyThrow(undeclared);
            }
        }

        ScanWork(JobFragment.Job job) {
            super(0);
            this.job = job;
        }
    }
}
