/*
 * Does the restore work in two stages that share the setup's Ref holders. First it opens a remote
 * database at a path built from the file's mount point and content size, opens a cursor, passes
 * each parsed Record to the fragment and counts those accepted, then closes both. Second it
 * streams the file's content from a MediaDataSource and scans it into storage backed by a second
 * database, with ProgressLambda getting the same counter. Each stage catches and logs its own
 * exceptions, so a failure in the first does not stop the second.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import android.media.MediaDataSource;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.sqlite.Record;
import fennevio.apps.undelete.storage.sqlite.RecordScanner;
import fennevio.apps.undelete.storage.io.MediaDataSourceInputStream;
import fennevio.apps.undelete.storage.svc.remote.RemoteCursor;
import fennevio.apps.undelete.storage.svc.remote.RemoteDatabase;
import fennevio.apps.undelete.ui.base.JobFragment;
import fennevio.apps.undelete.ui.base.ProgressStatusView;
import fennevio.apps.undelete.util.FileIndex;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.log.TinyLogger;

final class RestoreFetchJob extends Lambda implements Function0 {
    final RestoreJobSetup setup;
    final JobFragment.Job job;

    @Override
    public Object invoke() {
        runFetch();
        return Unit.INSTANCE;
    }

    public final void runFetch() {
        // Boxed in an IntRef so the same counter can be handed to ProgressLambda in the second
        // stage.
        Ref.IntRef recordCount = new Ref.IntRef();
        recordCount.element = 0;

        // Sets the progress scale before the first status update.
        job.getProgress().setMax2(10000);

        ProgressStatusView status = job.getProgress();
        BaseRestoreSupportFragment fragment = setup.fragment;
        // Initial status text with a count of 0, so the plural form for zero items is chosen.
        String text = fragment.getString(
                R.string.count_records_eta, new Object[] {fragment.getResources().getQuantityString(R.plurals.items_found_quantity, recordCount.element,
                new Object[] {recordCount.element})
                , this.job.getProgress().formatEta()});

        status.updateProgressStatusResAndEta(-1, R.string.restore_status, text);

        // Fetch data...
        JobFragment.Job fetchJob = this.job;

        // First stage: any exception here, including from openStorage, is logged and the method
        // moves on to the scan stage.
        try {
            // Open the remote db and its cursor...
            setup.dbRef.element = FileIndex.instance.getClient().openStorage(
                    setup.file.formatPath(this.setup.file.getStorageSource().getMountPoint(), "db", this.setup.file.getContentSize()));

            // The session may be null; then parsing and the closes below are skipped, and the
            // database in dbRef is left for RestoreCleanupJob.
            setup.cursorRef.element
                    = this.setup.fragment.openVolumeSession((RemoteDatabase) this.setup.dbRef.element);

            if (setup.cursorRef.element != null) {
                Iterable records = setup.fragment
                        .parseCells((RemoteCursor) setup.cursorRef.element);

                Iterator iterator = records.iterator();

                while (iterator.hasNext()) {
                    Record rec = (Record) iterator.next();
                    // Only records the fragment accepts are counted; with an empty cursor the
                    // count stays 0.
                    if (setup.fragment.tryAddCell(rec)) {
                        ++recordCount.element;
                    }
                }

                ProgressStatusView progress = this.job.getProgress();
                // Keeps the current progress value and only refreshes the count text.
                int value = this.job.getProgress().getProgress();
                fragment = this.setup.fragment;

                text = fragment.getString(R.string.count_records_eta, new Object[] {fragment.getResources().getQuantityString(R.plurals.items_found_quantity
                        , recordCount.element, new Object[] {recordCount.element})
                        , this.job.getProgress().formatEta()});

                progress.updateProgressStatusResAndEta(value, R.string.restore_status, text);
                // Closed here but left in the refs, so RestoreCleanupJob calls close on them
                // again.
                RemoteCursor cursor = (RemoteCursor) this.setup.cursorRef.element;
                if (cursor != null) {
                    cursor.close();
                }

                RemoteDatabase database = (RemoteDatabase) this.setup.dbRef.element;
                if (database != null) {
                    database.close();
                }
            }
        } catch (Exception e) {
            LogExtensions.logErrorSelf(fetchJob, "Error", e);
        }

        // Scan the file's records
        JobFragment.Job scanJob = this.job;

        try {
            // Runs even when the first stage failed; the source goes into sourceRef at once so
            // cleanup can close it if a later step throws.
            MediaDataSource source = setup.file.getMediaDataSource(FileIndex.instance.getClient());
            this.setup.sourceRef.element = source;

            MediaDataSourceInputStream stream = new MediaDataSourceInputStream(source, this.setup.file.getContentSize());

            // Opens a fresh database at the same path as the first stage and stores it in
            // cleanupDbRef for cleanup.
            RemoteDatabase database = FileIndex.instance.getClient()
                    .openStorage(this.setup.file.formatPath(this.setup.file.getStorageSource().getMountPoint(), "db", this.setup.file.getContentSize()));
            this.setup.cleanupDbRef.element = database;
            // recordCount still holds the total from the first stage when it is passed on here.
            RecordScanner.INSTANCE.scan(stream, this.setup.fragment.createStorage(database),
                    new ProgressLambda(this, recordCount));
        } catch (Exception e) {
            LogExtensions.logErrorSelf(scanJob, "Error", e);
        }

        // Written whether or not either stage failed.
        if (TinyLogger.debugEnabled) {
            LogExtensions.logDebugSelf(this.job, "Finished fetch", null);
        }
    }

    RestoreFetchJob(RestoreJobSetup setup, JobFragment.Job job) {
        super(0);
        this.setup = setup;
        this.job = job;
    }
}
