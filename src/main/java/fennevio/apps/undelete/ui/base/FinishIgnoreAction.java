/*
 * No-op singleton used as a Job's default onStart; with it, JobRunner's start step returns at once
 * without an error.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FinishIgnoreAction extends Lambda<Unit> implements Function0<Unit> {
    public static final FinishIgnoreAction INSTANCE = new FinishIgnoreAction();
    
    @Override
    public Unit invoke() {
        this.invokeInner();
        return Unit.INSTANCE;
    }
    
    FinishIgnoreAction() {
        super(0);
    }
    
    public final void invokeInner() {
    }
}
