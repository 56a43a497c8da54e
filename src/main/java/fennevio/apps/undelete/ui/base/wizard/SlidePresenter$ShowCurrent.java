/*
 * A function with no arguments that does nothing and returns Unit. SlidePresenter.showCurrentView
 * passes its shared instance to showView, so nothing runs when that transition finishes.
 */
package fennevio.apps.undelete.ui.base.wizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SlidePresenter$ShowCurrent extends Lambda implements Function0 {
    public static final SlidePresenter$ShowCurrent INSTANCE = new SlidePresenter$ShowCurrent();

    SlidePresenter$ShowCurrent() {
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
