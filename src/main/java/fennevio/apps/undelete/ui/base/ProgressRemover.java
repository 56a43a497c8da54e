/*
 * Last step of JobRunner for a job without an onInit follow-up. Using the fragment that
 * receiver.execute supplies, it detaches the runner's progress view from the progress container.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ProgressRemover extends Lambda<Unit> implements Function1<JobFragment, Unit> {
    final JobRunner runner;
    
    public final void run(@NotNull JobFragment jobFragment) {
        jobFragment.removeProgressHolder(this.runner.progressHolder);
    }
    
    @Override
    public Unit invoke(JobFragment jobFragment) {
        this.run(jobFragment);
        return Unit.INSTANCE;
    }
    
    ProgressRemover(JobRunner jobRunner) {
        super(1);
        this.runner = jobRunner;
    }
}
