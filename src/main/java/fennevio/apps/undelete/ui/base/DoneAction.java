/*
 * No-op singleton that Job uses as its default onFinish, so JobRunner can call getOnFinish() at
 * the end of every run without a null check.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DoneAction extends Lambda<Unit> implements Function0<Unit> {
    public static final DoneAction INSTANCE = new DoneAction();
    
    @Override
    public Unit invoke() {
        this.invokeInner();
        return Unit.INSTANCE;
    }
    
    DoneAction() {
        super(0);
    }
    
    public final void invokeInner() {
    }
}
