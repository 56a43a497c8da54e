/*
 * Does nothing when called, for a one-argument Kotlin function. SelectableAdapter uses it as the
 * selection listener until a real one is set, and one shared instance serves every adapter.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DefaultSelectionListener extends Lambda implements Function1 {
    public static final DefaultSelectionListener INSTANCE = new DefaultSelectionListener();

    @Override
    public Object invoke(Object o) {
        invokeTyped(o);
        return Unit.INSTANCE;
    }

    public final void invokeTyped(Object obj) {
        // do nothing
    }

    DefaultSelectionListener() {
        // The value 1 given to Lambda is the function's arity, which matches Function1.
        super(1);
    }
}
