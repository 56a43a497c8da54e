/*
 * Does nothing when called, for a one-argument Kotlin function. ExpandableSelectableAdapter uses
 * it as the selection listener until a real one is set, and every adapter shares the single
 * instance.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DefaultExpandableSelectionListener extends Lambda implements Function1 {
    public static final DefaultExpandableSelectionListener INSTANCE = new DefaultExpandableSelectionListener();

    @Override
    public Object invoke(Object o) {
        invokeTyped(o);
        return Unit.INSTANCE;
    }

    public final void invokeTyped(Object obj) {
        // do nothing
    }

    DefaultExpandableSelectionListener() {
        // Passing 1 to the Lambda base class sets the arity to one parameter, which matches
        // Function1.
        super(1);
    }
}
