/*
 * A function with no arguments that does nothing and returns Unit. SlidePresenter's constructor
 * sets its shared instance as the end action, which stays in place until the first accepted
 * showView call.
 */
package fennevio.apps.undelete.ui.base.wizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SlidePresenter$DefaultEnd extends Lambda implements Function0 {
    public static final SlidePresenter$DefaultEnd INSTANCE = new SlidePresenter$DefaultEnd();

    SlidePresenter$DefaultEnd() {
        super(0);
    }

    public final void noop() {
    }

    @Override
    public Object invoke() {
        noop();
        return Unit.INSTANCE;
    }

}
