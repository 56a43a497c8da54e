/*
 * Closes the progress dialog held in the shared reference, but only while it is showing. It does
 * nothing if no dialog has been stored yet.
 */
package fennevio.apps.undelete.ui.base;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class DismissDialogAction extends Lambda implements Function0 {

  public Object invoke() {
    this.dismissDialog();
    return Unit.INSTANCE;
  }

  public final void dismissDialog() {
    try {
      Dialog dialog = (Dialog)this.dialogRef.element;
      // The reference stays null until a Loading state arrives, so an early Showing or Success
      // state skips the dismiss.
      if (dialog != null && dialog.isShowing()) {
        Dialog shownDialog = (Dialog)this.dialogRef.element;
        if (shownDialog != null) {
          shownDialog.dismiss();
        }
      }
    } catch (Exception ignored) {
      // The dialog may already be detached from its window.
    }

  }

  DismissDialogAction(Ref.ObjectRef dialogRef) {
    super(0);
    this.dialogRef = dialogRef;
  }

  final Ref.ObjectRef dialogRef;
}
