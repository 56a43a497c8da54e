/*
 * No-op singleton used as a Job's default onPause; setState runs it on the executor when the job
 * changes to Paused.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ResumeIgnoreAction extends Lambda<Unit> implements Function0<Unit> {
    public static final ResumeIgnoreAction INSTANCE = new ResumeIgnoreAction();
    
    @Override
    public Unit invoke() {
        this.invokeInner();
        return Unit.INSTANCE;
    }
    
    ResumeIgnoreAction() {
        super(0);
    }
    
    public final void invokeInner() {
    }
}
