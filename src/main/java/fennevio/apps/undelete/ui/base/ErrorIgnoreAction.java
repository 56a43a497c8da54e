/*
 * No-op singleton used as a Job's default onError. JobRunner hands it the onStart exception, which
 * is dropped here, while ErrorReporter still shows the dialog separately.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.annotations.NotNull;

final class ErrorIgnoreAction extends Lambda<Unit> implements Function1<Exception, Unit> {
    public static final ErrorIgnoreAction INSTANCE = new ErrorIgnoreAction();
    
    @Override
    public Unit invoke(Exception exception) {
        this.onError(exception);
        return Unit.INSTANCE;
    }
    
    ErrorIgnoreAction() {
        super(1);
    }
    
    public final void onError(@NotNull Exception exception) {
    }
}
