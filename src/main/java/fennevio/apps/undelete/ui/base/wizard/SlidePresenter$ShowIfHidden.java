/*
 * A function with no arguments that does nothing and returns Unit.
 * SlidePresenter.showCurrentViewIfNotShown passes its shared instance to showView, so nothing runs
 * when that transition finishes.
 */
package fennevio.apps.undelete.ui.base.wizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SlidePresenter$ShowIfHidden extends Lambda implements Function0 {
    public static final SlidePresenter$ShowIfHidden INSTANCE = new SlidePresenter$ShowIfHidden();

    SlidePresenter$ShowIfHidden() {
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
