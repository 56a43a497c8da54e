/*
 * Runs as the Abort button listener that JobFragment.confirmAbort attaches. Whatever
 * DialogInterface it receives, it moves the captured job to Cancelled.
 */
package fennevio.apps.undelete.ui.base;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class CancelOnDismiss extends Lambda<Unit> implements Function1<DialogInterface, Unit> {
    final JobFragment.Job job;
    
    /**
     * Setting Cancelled makes Job.setState run onCancel on the executor, and JobRunner then keeps
     * Cancelled instead of writing Finished.
     */
    public final void cancelJob(@NotNull DialogInterface dialogInterface) {
        this.job.setState(TaskState.Cancelled);
    }
    
    @Override
    public Unit invoke(DialogInterface dialogInterface) {
        this.cancelJob(dialogInterface);
        return Unit.INSTANCE;
    }
    
    CancelOnDismiss(JobFragment.Job job) {
        super(1);
        this.job = job;
    }
}
