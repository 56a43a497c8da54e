/*
 * Shows a failed job's error in a dialog on the fragment that JobRunner supplies through
 * receiver.execute. Its retry action starts the same block again as a new job, with a fresh
 * progress view on the fragment's default executor.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import tiny.lib.kt.actions.WeakContextRunner;

final class ErrorReporter extends Lambda<Unit> implements Function1<JobFragment, Unit> {
    final Exception error;
    final JobRunner runner;
    
    /**
     * Mask 12 sets bits 4 and 8, so the two zero resource ids become R.string.retry and
     * R.string.close. The null marker passes the bridge's check.
     */
    public final void run(@NotNull final JobFragment jobFragment) {
        JobFragment.showError(jobFragment, this.error, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                jobFragment.startJob(ErrorReporter.this.runner.block);
                return Unit.INSTANCE;
            }
        }, 0, 0, 12, null);
    }
    
    @Override
    public Unit invoke(JobFragment jobFragment) {
        this.run(jobFragment);
        return Unit.INSTANCE;
    }
    
    ErrorReporter(Exception exception, JobRunner jobRunner, WeakContextRunner<JobFragment> contextRunner) {
        super(1);
        this.error = exception;
        this.runner = jobRunner;
    }
}
