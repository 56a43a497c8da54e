/*
 * Exposes the state a restore screen shares with AbortHelper: the restoring flag, an AtomicBoolean
 * abort flag, the progress layout and its status view. AbortHelper.showAbortDialog returns true
 * when nothing is restoring, so the caller may go on, and otherwise shows a confirmation and
 * returns false.
 */
package fennevio.apps.undelete.ui.base;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.view.ActionMode;

import com.tbruyelle.rxpermissions2.RxPermissions;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.ui.widgets.GrowingLayout;
import fennevio.apps.undelete.util.AppSettings;
import fennevio.apps.undelete.util.TransferListener;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.dialog.ContextHolder;
import tiny.lib.kt.dialog.Dialogs;

public interface RestoreHost {
    @NotNull
    Context getContext();

    @NotNull
    RxPermissions getPermissions();

    boolean isRestoring();

    void setRestoring(boolean restoring);

    @Nullable
    ActionMode getActionMode();

    @NotNull
    ProgressStatusView getStatusView2();

    @NotNull
    TransferListener getDialogHelper();

    @NotNull
    GrowingLayout getProgress();

    @NotNull
    AtomicBoolean getAbortFlag2();

    @NotNull
    AppSettings getErrorHandler();

    static final class AbortHelper {
        public static boolean showAbortDialog(@NotNull final RestoreHost host) {
            if (host.isRestoring()) {
                ContextHolder.instance.getBaseContext();
                final Dialogs.ButtonsBuilder builder = new Dialogs.ButtonsBuilder();
                builder.title(R.string.confirmAbort);
                builder.message(R.string.abortRestore);
                builder.positiveListener(R.string.abort, (DialogInterface it) -> {
                    // The first confirmation only requests an abort; if the flag is already set by
                    // an earlier confirmation, restoring is cleared and the status view is removed
                    // from the progress layout at once.
                    if (host.getAbortFlag2().get()) {
                        host.setRestoring(false);
                        host.getProgress().removeView(host.getStatusView2().getView());
                    }
                    host.getStatusView2().setStatusTextRes(R.string.message_aborting);
                    // Set after the check above, so the first confirmation sees false and only a
                    // second confirmation forces the teardown.
                    host.getAbortFlag2().set(true);
                    return Unit.INSTANCE;
                });
                builder.negative(R.string.no);
                builder.create().show();
                return false;
            }
            return true;
        }
    }
}
