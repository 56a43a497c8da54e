/*
 * Body of one job, which JobFragment.startJob runs on an executor through AsyncKt.doAsync. It
 * marks the job Running, takes the activity's wake lock, calls onStart, and waits while the job is
 * Running or Paused if it reports started. It then settles the state, calls onFinish, and passes
 * any onStart failure to onError and to ErrorReporter. Finally it removes the job from the
 * fragment's list and either chains onInit in the same progress view or removes that view.
 */
package fennevio.apps.undelete.ui.base;

import android.os.SystemClock;

import java.util.concurrent.ExecutorService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.kt.actions.WeakContextRunner;
import tiny.lib.log.TinyLogger;

final class JobRunner extends Lambda<Object> implements Function1<WeakContextRunner<JobFragment>, Object> {
    final JobFragment fragment;
    final JobFragment.Job job;
    final Function1<? super JobFragment.Job, Unit> block;
    final ProgressStatusView progressHolder;
    final ExecutorService executor;
    
    @Override
    @NotNull
    public final Object invoke(@NotNull WeakContextRunner<JobFragment> receiver) {
        // Pending to Running runs no callback in setState, but it does refresh the notification.
        this.job.setState(TaskState.Running);
        if (TinyLogger.debugEnabled) {
            LogExtensions.logDebugSelf(receiver, "Running job " + this.job, null);
        }
        // The lock is released below only when the fragment's job list becomes empty, so
        // overlapping jobs keep it held.
        JobActivity activity = this.fragment.getJobActivity();
        if (activity != null) {
            activity.acquireWakeLock();
        }
        Exception error;
        try {
            this.job.getOnStart().invoke();
            error = null;
        } catch (Exception e) {
            error = e;
            LogExtensions.logWarnSelf(receiver, "Error", error);
        }
        // The wait runs only when onStart succeeded and the job reports started. Another caller
        // must then move the state off Running and Paused, and the state is polled every 500 ms.
        if (error == null && this.job.isStarted()) {
            while (this.job.getState() == TaskState.Running || this.job.getState() == TaskState.Paused) {
                SystemClock.sleep(500);
            }
        }
        // Cancelled is kept; any other state becomes Finished, which also ends every awaitState
        // wait.
        if (this.job.getState() != TaskState.Cancelled) {
            this.job.setState(TaskState.Finished);
        }
        // onFinish runs even after a failed start or a cancel; an exception it throws is only
        // logged.
        try {
            this.job.getOnFinish().invoke();
        } catch (Exception e) {
            LogExtensions.logWarnSelf(receiver, "Error", e);
        }
        if (error != null) {
            try {
                this.job.getOnError().invoke(error);
            } catch (Exception e) {
                LogExtensions.logWarnSelf(receiver, "Error", e);
            }
            // receiver.execute hands the fragment to ErrorReporter, which shows the dialog and
            // offers to rerun the same block.
            receiver.execute(new ErrorReporter(error, this, receiver));
        }
        // The job is removed before onInit is chained. If it was the only job, the lock is
        // released here and the follow-up's runner takes it again.
        JobFragment.getJobs(this.fragment).remove(this.job);
        if (JobFragment.getJobs(this.fragment).isEmpty()) {
            JobActivity jobActivity = this.fragment.getJobActivity();
            if (jobActivity != null) {
                jobActivity.releaseWakeLock();
            }
        }
        if (TinyLogger.debugEnabled) {
            LogExtensions.logDebugSelf(receiver, "Job " + this.job + " finished", null);
        }
        // With onInit set, the same progress view and executor serve the follow-up job; without
        // it, ProgressRemover detaches the view.
        Function1<JobFragment.Job, Unit> onInit = this.job.getOnInit();
        Object result;
        if (onInit == null) {
            result = receiver.execute(new ProgressRemover(this));
        } else {
            this.fragment.startJob(this.executor, onInit, this.progressHolder);
            result = Unit.INSTANCE;
        }
        return result;
    }
    
    JobRunner(JobFragment jobFragment, JobFragment.Job job, Function1<? super JobFragment.Job, Unit> block,
            ProgressStatusView progressStatusView, ExecutorService executorService) {
        super(1);
        this.fragment = jobFragment;
        this.job = job;
        this.block = block;
        this.progressHolder = progressStatusView;
        this.executor = executorService;
    }
}
