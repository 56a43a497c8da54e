/*
 * Runs when the restore job finishes. It releases the file system of the restored file, then
 * closes each remote resource that RestoreFetchJob stored in the shared Ref holders, and finally
 * refreshes the fragment view. The holders come from RestoreJobSetup, so whatever the fetch opened
 * is reachable here even if the fetch stopped part way. The cursor and first database may already
 * have been closed by the fetch, and these calls close them again; any exception is only logged.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import android.media.MediaDataSource;

import fennevio.apps.undelete.storage.svc.remote.RemoteCursor;
import fennevio.apps.undelete.storage.svc.remote.RemoteDatabase;
import fennevio.apps.undelete.ui.base.JobFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tiny.lib.kt.actions.LogExtensions;

final class RestoreCleanupJob extends Lambda implements Function0 {

    final RestoreJobSetup setup;
    final JobFragment.Job job;


    @Override
    public Object invoke() {
        runCleanup();
        return Unit.INSTANCE;
    }

    public final void runCleanup() {
        JobFragment.Job cleanupJob = job;
        // Each step has its own try, so an exception from one close does not skip the ones after it.
        // It is logged at debug level only.
        try {
            setup.fragment.releaseFileSystem(setup.file.getStorageSource());
        } catch (Exception e) {
            LogExtensions.logDebugSelf(cleanupJob, "Error", e);
        }
        try {
            // Null when the fetch never got as far as opening the cursor, for example when
            // openStorage threw.
            RemoteCursor cursor = (RemoteCursor) setup.cursorRef.element;
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            LogExtensions.logDebugSelf(cleanupJob, "Error", e);
        }
        try {
            RemoteDatabase database = (RemoteDatabase) setup.dbRef.element;
            if (database != null) {
                database.close();
            }
        } catch (Exception e) {
            LogExtensions.logDebugSelf(cleanupJob, "Error", e);
        }
        try {
            MediaDataSource source = (MediaDataSource) setup.sourceRef.element;
            if (source != null) {
                source.close();
            }
        } catch (Exception e) {
            LogExtensions.logDebugSelf(cleanupJob, "Error", e);
        }
        try {
            // The database opened for the record scan, kept apart from dbRef so both get closed.
            RemoteDatabase cleanupDatabase = (RemoteDatabase) setup.cleanupDbRef.element;
            if (cleanupDatabase != null) {
                cleanupDatabase.close();
            }
        } catch (Exception e) {
            LogExtensions.logDebugSelf(cleanupJob, "Error", e);
        }

        // Runs last, after every close attempt, whether or not any of them threw.
        setup.fragment.refreshView();
    }

    RestoreCleanupJob(RestoreJobSetup setup, JobFragment.Job job) {
        super(0);
        this.setup = setup;
        this.job = job;
    }
}
