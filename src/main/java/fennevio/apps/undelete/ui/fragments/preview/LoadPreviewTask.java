/*
 * Runs a preview builder's loader for one file and hands the outcome back to the fragment through
 * a WeakContextRunner. On success it queues a ShowResultHandler that carries the loaded value. If
 * the loader throws, it queues ShowFailureHandler, which shows the failure message, and it logs a
 * warning with the exception.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import fennevio.apps.undelete.storage.FileObject;

import java.util.concurrent.Future;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.kt.actions.WeakContextRunner;

final class LoadPreviewTask extends Lambda implements Function1 {
    final PreviewFragment.PreviewBuilder builder;
    final FileObject file;

    /**
     * The loader runs on the thread that runs this task. Only the display of the result or the
     * failure goes through the runner's execute, so the fragment is touched only by the queued
     * functions.
     */
    public final void runLoad(@NotNull WeakContextRunner<PreviewFragment> $receiver) {
        try {
            Object result = this.builder.getLoad().invoke(this.file);
            Function1<PreviewFragment, Unit> temp = new ShowResultHandler(result, this, $receiver);
            $receiver.execute(((Function1<PreviewFragment, Unit>)temp));
        } catch (Exception e) {
            Future<Object> future = $receiver.execute((Function1<PreviewFragment, Unit>)ShowFailureHandler.instance);
            if (future != null && future instanceof CharSequence) {
                LogExtensions.logWarnSelf($receiver, (CharSequence)future, e);
            } else {
                LogExtensions.logWarnSelf($receiver, (CharSequence)"Error", e);
            }
        }

    }

    @Override
    public Object invoke(Object runner) {
        this.runLoad((WeakContextRunner<PreviewFragment>)runner);
        return Unit.INSTANCE;
    }

    LoadPreviewTask(PreviewFragment.PreviewBuilder builder, FileObject file) {
        // The 1 passed to Lambda records that this function takes a single argument.
        super(1);
        this.builder = builder;
        this.file = file;
    }
}
