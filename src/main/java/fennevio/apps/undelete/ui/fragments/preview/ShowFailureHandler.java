/*
 * Shared stateless function that shows the no-preview failure message on the PreviewFragment it is
 * applied to. LoadPreviewTask schedules it through the runner when the builder's loader throws,
 * and the message also hides the progress bar and the frame.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import fennevio.apps.undelete.core.ui.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ShowFailureHandler extends Lambda implements Function1 {
    public static final ShowFailureHandler instance = new ShowFailureHandler();

    public final void invoke(@NotNull PreviewFragment $receiver) {
        $receiver.showError(R.string.no_preview_failed);
    }

    @Override
    public Object invoke(Object fragment) {
        this.invoke((PreviewFragment)fragment);
        return Unit.INSTANCE;
    }

    ShowFailureHandler() {
        super(1);
    }
}
