/*
 * Handles the retry dialog's buttons: the positive button repeats the whole permission request,
 * and any other button reports false to the callback.
 */
package fennevio.apps.undelete.util;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final RetryPermissionAction this$0;

    RetryClickListener(RetryPermissionAction $receiver) {
        this.this$0 = $receiver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int buttonId) {
        // -1 is DialogInterface.BUTTON_POSITIVE. A retry always passes showCancel as true, even
        // when the first request did not.
        if (buttonId == -1) {
            PermissionRequests.requestPermissions(this.this$0.$this_requestPermissions, this.this$0.$context, this.this$0.$permissions, true, this.this$0.$closure);
        } else {
            this.this$0.$closure.invoke(false);
        }
    }
}
