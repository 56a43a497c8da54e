/*
 * Turns each ad provider state emitted during runWithAd into UI steps. On Loading it builds a
 * cancellable progress dialog, stores it in the shared reference and shows it. On Showing it
 * closes that dialog. On Success it closes the dialog and then runs the gated action. The
 * reference is shared with DismissDialogAction, so the dialog created here is the one that action
 * later closes.
 */
package fennevio.apps.undelete.ui.base;

import android.app.Dialog;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.util.ads.core.AdsProvider;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import tiny.lib.kt.dialog.ContextHolder;
import tiny.lib.kt.dialog.Dialogs;

import org.jetbrains.annotations.NotNull;

final class AdLoadStateHandler extends Lambda implements Function1 {
  public final void onLoadState(@NotNull AdsProvider.ProviderState state) {
    switch(state) {
      case Loading:
        Ref.ObjectRef ref = this.dialogRef;
        ContextHolder.instance.getBaseContext();
        Dialogs.ProgressBuilder builder = new Dialogs.ProgressBuilder();
        builder.title(R.string.working);
        builder.message(R.string.message_preparing_adwert);
        builder.setCancellable(true);
        // The dialog goes into the shared reference before it is shown, so DismissDialogAction can
        // find it.
        ref.element = builder.create();
        Dialog dialog = (Dialog)this.dialogRef.element;
        if (dialog != null) {
          dialog.show();
        }
        break;
      case Showing:
        // Showing only removes the progress dialog, and the action waits for Success.
        this.dismissAction.invoke();
        break;
      case Success:
        this.dismissAction.invoke();
        // The action runs only after Success. Any state not listed falls to default and does
        // nothing.
        this.action.invoke();
        break;
      default:
    }

  }

  public Object invoke(Object arg) {
    AdsProvider.ProviderState state = (AdsProvider.ProviderState)arg;
    this.onLoadState(state);
    return Unit.INSTANCE;
  }

  AdLoadStateHandler(Ref.ObjectRef dialogRef, DismissDialogAction dismissAction, Function0 action) {
    super(1);
    this.dialogRef = dialogRef;
    this.dismissAction = dismissAction;
    this.action = action;
  }

  final Ref.ObjectRef dialogRef;
  final DismissDialogAction dismissAction;
  final Function0 action;
}
