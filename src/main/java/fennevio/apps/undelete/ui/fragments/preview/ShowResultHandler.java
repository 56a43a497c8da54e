/*
 * Delivers a finished load to the fragment. It passes the loaded value to the builder's callback,
 * lists the file's metadata when the builder is marked loaded, and then takes the view out of
 * loading and clears any error message. Any exception along the way schedules ShowFailureAction
 * through the same runner and logs a warning.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import java.util.concurrent.Future;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.kt.actions.WeakContextRunner;

final class ShowResultHandler extends Lambda implements Function1 {
    final Object result;
    final LoadPreviewTask task;
    final WeakContextRunner runner;

    public final void invoke(@NotNull PreviewFragment $receiver) {
        try {
            this.task.builder.getCallback().invoke(this.result);
            if (this.task.builder.isLoaded()) {
                $receiver.showMetaData(this.task.file);
            }

            // These steps run only after the callback succeeds, so a throwing callback skips them
            // and the failure path shows the message instead.
            $receiver.setLoading(false);
            $receiver.showError(0);
        } catch (Exception e) {
            Future it = this.runner.execute((Function1)ShowFailureAction.instance);
            if (it != null && it instanceof CharSequence) {
                LogExtensions.logWarnSelf($receiver, (CharSequence)it, e);
            } else {
                LogExtensions.logWarnSelf($receiver, (CharSequence)"Error", e);
            }
        }

    }

    @Override
    public Object invoke(Object fragment) {
        this.invoke((PreviewFragment)fragment);
        return Unit.INSTANCE;
    }

    ShowResultHandler(Object result, LoadPreviewTask task, WeakContextRunner runner) {
        super(1);
        this.result = result;
        this.task = task;
        this.runner = runner;
    }
}
