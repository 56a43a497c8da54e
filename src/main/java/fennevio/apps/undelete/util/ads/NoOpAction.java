/*
 * An empty no-argument function used as the success callback in start, where there is nothing left
 * to do after the presenters' start calls.
 */
package fennevio.apps.undelete.util.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda implements Function0 {

    public static final NoOpAction INSTANCE = new NoOpAction();

    @Override
    public Object invoke() {
        invokeVoid();
        return Unit.INSTANCE;
    }

    public final void invokeVoid() {
    }

    NoOpAction() {
        super(0);
    }
}
