/*
 * No-op singleton used as a Job's default onCancel, which setState runs on the executor when the
 * job changes to Cancelled.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class IdleAction extends Lambda<Unit> implements Function0<Unit> {
    public static final IdleAction INSTANCE = new IdleAction();
    
    @Override
    public Unit invoke() {
        this.invokeInner();
        return Unit.INSTANCE;
    }
    
    IdleAction() {
        super(0);
    }
    
    public final void invokeInner() {
    }
}
