/*
 * Shared stateless function that, applied to a PreviewFragment, shows the no-preview failure
 * message. ShowResultHandler schedules it through its runner when the callback or the display
 * steps after it throw.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import fennevio.apps.undelete.core.ui.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ShowFailureAction extends Lambda implements Function1 {
    public static final ShowFailureAction instance = new ShowFailureAction();

    public final void invoke(@NotNull PreviewFragment $receiver) {
        $receiver.showError(R.string.no_preview_failed);
    }

    @Override
    public Object invoke(Object fragment) {
        this.invoke((PreviewFragment)fragment);
        return Unit.INSTANCE;
    }

    ShowFailureAction() {
        super(1);
    }
}
