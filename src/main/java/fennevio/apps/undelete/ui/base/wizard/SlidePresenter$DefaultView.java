/*
 * A function with no arguments that does nothing and returns Unit. SlidePresenter.showView$default
 * passes its shared instance as the end callback when a caller leaves that argument out.
 */
package fennevio.apps.undelete.ui.base.wizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SlidePresenter$DefaultView extends Lambda implements Function0 {
    public static final SlidePresenter$DefaultView INSTANCE = new SlidePresenter$DefaultView();

    SlidePresenter$DefaultView() {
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
