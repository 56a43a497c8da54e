/*
 * Exposes the state a shredding screen shares with ShredAbortHelper: the shredding flag, an
 * AtomicBoolean abort flag, the progress layout and its status view. showShredAbortDialog returns
 * true when nothing is shredding, so the caller may go on, and otherwise shows a confirmation and
 * returns false.
 */
package fennevio.apps.undelete.ui.base;

import android.content.DialogInterface;

import androidx.appcompat.view.ActionMode;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.ui.widgets.GrowingLayout;
import fennevio.apps.undelete.util.TransferListener;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.dialog.ContextHolder;
import tiny.lib.kt.dialog.Dialogs;

public interface ShredHost {
    @NotNull
    ProgressStatusView getStatusView();

    boolean isShredding();

    @Nullable
    ActionMode getActionMode();

    @NotNull
    TransferListener getDialogHelper();

    @NotNull
    GrowingLayout getProgress();

    void setShredding(boolean shredding);

    @NotNull
    AtomicBoolean getAbortFlag();

    static final class ShredAbortHelper {
        public static boolean showShredAbortDialog(@NotNull final ShredHost shredHost) {
            if (shredHost.isShredding()) {
                ContextHolder.instance.getBaseContext();
                final Dialogs.ButtonsBuilder builder = new Dialogs.ButtonsBuilder();
                builder.title(R.string.confirmAbort);
                builder.message(R.string.abortShred);
                builder.positiveListener(R.string.abort, (DialogInterface it) -> {
                    // The first confirmation only requests an abort; a second, finding the flag
                    // already set, clears shredding and removes the status view from the progress
                    // layout.
                    if (shredHost.getAbortFlag().get()) {
                        shredHost.setShredding(false);
                        shredHost.getProgress().removeView(shredHost.getStatusView().getView());
                    }
                    shredHost.getStatusView().setStatusTextRes(R.string.message_aborting);
                    // Set after the check above, which is why the teardown needs two
                    // confirmations.
                    shredHost.getAbortFlag().set(true);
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
