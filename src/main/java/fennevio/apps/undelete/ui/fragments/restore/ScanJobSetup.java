/*
 * Configures a scan Job by installing its notification, start, cancel, pause, resume and finish
 * callbacks. Each callback keeps this object, so all of them reach the same fragment and volume
 * list.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.ui.base.JobFragment.Job;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ScanJobSetup extends Lambda<Unit> implements Function1<Job, Unit> {
    final BaseRestoreSupportFragment fragment;
    /**
     * Volumes to scan; null or empty makes StartScanJob pick volumes from FileIndex.
     */
    final List volumes;

    ScanJobSetup(BaseRestoreSupportFragment baseRestoreSupportFragment, List list) {
        super(1);
        this.fragment = baseRestoreSupportFragment;
        this.volumes = list;
    }

    @Override
    public Unit invoke(Job job) {
        configure(job);
        return Unit.INSTANCE;
    }

    public final void configure(@NotNull Job job) {
        job.setOnNotification(new JobConfigurator(this));
        // Start and cancel callbacks also get the job itself, to post progress on it.
        job.setOnStart(new StartScanJob(this, job));
        job.setOnCancel(new AbortScanJob(this, job));
        job.setOnPause(new PauseScanJob(this));
        job.setOnResume(new ResumeScanJob(this));
        job.setOnFinish(new RefreshScanStatus(this));
    }
}
