/*
 * Cancel callback that ScanJobSetup installs on a scan job. It posts an aborting status whose
 * detail text names how many cells are selected. It then asks the fragment's remote file system to
 * stop the deep scan, and then the fast scan, skipping each call when the fragment has none.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import androidx.fragment.app.Fragment;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;
import fennevio.apps.undelete.ui.base.JobFragment.Job;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AbortScanJob extends Lambda<Unit> implements Function0<Unit> {
    final ScanJobSetup configurator;
    final Job job;

    AbortScanJob(ScanJobSetup jobConfigurator, Job job) {
        super(0);
        this.configurator = jobConfigurator;
        this.job = job;
    }

    @Override
    public Unit invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        try {
            Job job = this.job;
            Fragment fragment = this.configurator.fragment;
            String string = fragment.getString(R.string.counting_cancelling, fragment.getResources().getQuantityString(R.plurals.cells, this.configurator.fragment.getSelectedCells().size(), Integer.valueOf(this.configurator.fragment.getSelectedCells().size())));
            // Passes -1 as the progress value rather than the job's current one.
            Job.updateProgress(job, -1, R.string.info_aborting_task, string, false, 8, null);
            RemoteFileSystem fileSystem = this.configurator.fragment.getFileSystem();
            if (fileSystem != null) {
                fileSystem.abortDeepScan();
            }
            // Read again instead of reusing the first result, so the fast-scan abort targets
            // whatever file system the fragment holds at this point.
            RemoteFileSystem fileSystem2 = this.configurator.fragment.getFileSystem();
            if (fileSystem2 != null) {
                fileSystem2.abortFastScan();
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    // Rethrows checked exceptions from the remote calls without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged with no cast
        // check.
        throw (T) thrown;
    }
}
