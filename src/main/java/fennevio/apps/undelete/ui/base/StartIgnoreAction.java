/*
 * No-op singleton used as a Job's default onResume; setState runs it on the executor only when a
 * Paused job changes to Running.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class StartIgnoreAction extends Lambda<Unit> implements Function0<Unit> {
    public static final StartIgnoreAction INSTANCE = new StartIgnoreAction();
    
    @Override
    public Unit invoke() {
        this.invokeInner();
        return Unit.INSTANCE;
    }
    
    StartIgnoreAction() {
        super(0);
    }
    
    public final void invokeInner() {
    }
}
