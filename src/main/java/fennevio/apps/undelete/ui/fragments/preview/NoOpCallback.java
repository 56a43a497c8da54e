/*
 * Supplies a shared do-nothing one-argument function that PreviewBuilder uses as its default
 * callback, so a builder that never sets a callback still accepts the loader's result.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// default preview callback that does nothing
final class NoOpCallback extends Lambda implements Function1 {
    public static final NoOpCallback instance = new NoOpCallback();

    @Override
    public Object invoke(Object value) {
        ignore(value);
        return Unit.INSTANCE;
    }

    NoOpCallback() {
        super(1);
    }

    public final void ignore(Object value) {
    }
}
