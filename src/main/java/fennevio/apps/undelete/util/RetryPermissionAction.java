/*
 * Holds everything needed to repeat a permission request and shows the dialog that offers the
 * repeat. requestPermissions creates one for each request and gives it to both result handlers.
 * RetryClickListener reads its fields to run the request again or to report false.
 */
package fennevio.apps.undelete.util;

import android.content.Context;

import com.tbruyelle.rxpermissions2.RxPermissions;

import fennevio.apps.undelete.core.ui.R;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import tiny.lib.misc.app.DialogUtils;

final class RetryPermissionAction extends Lambda<Unit> implements Function0<Unit> {
    final Context $context;
    final Function1 $closure;
    final String[] $permissions;
    final boolean $showCancel;
    final RxPermissions $this_requestPermissions;

    public final void showRetryDialog() {
        int[] buttonResources;
        // With showCancel false, only the first button resource is passed and the platform cancel
        // string is left out.
        if (this.$showCancel) {
            buttonResources = new int[]{R.string.retry, android.R.string.cancel};
        } else {
            buttonResources = new int[]{R.string.retry};
        }
        // The listener receives this object, so a retry reuses the same RxPermissions, context,
        // permissions and callback.
        DialogUtils.createAlertDialog(R.string.app_name, R.string.message_failed_obtain_permissions, false, new RetryClickListener(this), Arrays.copyOf(buttonResources, buttonResources.length)).show();
    }

    RetryPermissionAction(RxPermissions rxPermissions, boolean z, Context context, String[] strArr, Function1 lVar) {
        super(0);
        this.$this_requestPermissions = rxPermissions;
        this.$showCancel = z;
        this.$context = context;
        this.$permissions = strArr;
        this.$closure = lVar;
    }

    @Override
    public Unit invoke() {
        // Invoking it as a function only shows the retry dialog.
        showRetryDialog();
        return Unit.INSTANCE;
    }
}
