/*
 * Requests runtime permissions through RxPermissions and reports the outcome to a callback,
 * offering a retry dialog when the request is denied or fails. requestPermissions subscribes to
 * the request on the main thread. GrantedHandler passes a grant to the callback as true, while a
 * denial or an error goes to the RetryPermissionAction, whose dialog either repeats the whole
 * request or reports false. So the callback gets true once the permissions are granted, or false
 * once a non-retry button is pressed.
 */
package fennevio.apps.undelete.util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class PermissionRequests {

    /**
     * Entry point that builds RxPermissions for the activity and always offers a cancel button in
     * the retry dialog.
     */
    public static final void wrapWithPermissions(@NotNull FragmentActivity activity, @NotNull String[] permissions, @NotNull Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkNotNullParameter(activity, "$this$wrapWithPermissions");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(closure, "closure");
        requestPermissions(new RxPermissions(activity), activity, permissions, true, closure);
    }

    public static final void requestPermissions(@NotNull RxPermissions rxPermissions, @NotNull Context context, @NotNull String[] permissions, boolean showCancel, @NotNull final Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkNotNullParameter(rxPermissions, "$this$requestPermissions");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(closure, "closure");
        final RetryPermissionAction retryAction = new RetryPermissionAction(rxPermissions, showCancel, context, permissions, closure);
        // The array is copied before it is passed on. Subscribing and observing both happen on the
        // main thread, so the handlers and the dialog they show run there.
        Observable<Boolean> request = rxPermissions.request(Arrays.copyOf(permissions, permissions.length))
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkNotNullExpressionValue(request, "request(*permissions)\n  \u2026dSchedulers.mainThread())");
        // Errors go to ErrorHandler and each emitted result goes to GrantedHandler, while
        // completion does nothing.
        io.reactivex.rxkotlin.SubscribersKt.subscribeBy(request, new ErrorHandler(retryAction), () -> kotlin.Unit.INSTANCE, new GrantedHandler(retryAction, closure));
    }

    /**
     * Handles the combined grant result: true passes straight to the callback, and false shows the
     * retry dialog instead of calling it.
     */
    private static final class GrantedHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
        public final Function1 $closure;
        public final RetryPermissionAction $retryAction;

        public GrantedHandler(RetryPermissionAction $receiver, Function1 lVar) {
            super(1);
            this.$retryAction = $receiver;
            this.$closure = lVar;
        }

        public final void handle(Boolean granted) {
            Intrinsics.checkNotNullExpressionValue(granted, "granted");
            if (granted.booleanValue()) {
                this.$closure.invoke(granted);
            } else {
                this.$retryAction.showRetryDialog();
            }
        }

        @Override
        public Unit invoke(Boolean bool) {
            handle(bool);
            return Unit.INSTANCE;
        }
    }

    private static final class ErrorHandler extends Lambda<Unit> implements Function1<Throwable, Unit> {
        public final RetryPermissionAction $retryAction;

        public ErrorHandler(RetryPermissionAction $receiver) {
            super(1);
            this.$retryAction = $receiver;
        }

        /**
         * Any error from the request is treated like a denial and shows the retry dialog, whatever
         * the throwable is.
         */
        public final void handle(@NotNull Throwable it) {
            Intrinsics.checkNotNullParameter(it, "it");
            this.$retryAction.showRetryDialog();
        }

        @Override
        public Unit invoke(Throwable th) {
            handle(th);
            return Unit.INSTANCE;
        }
    }

    public static void requestPermissions$default(RxPermissions rxPermissions, Context context, String[] strArr, boolean z, Function1 lVar, int i, Object obj) {
        // If the bit with value 4 is set in the mask, showCancel was left out by the caller and
        // defaults to true.
        if ((i & 4) != 0) {
            z = true;
        }
        requestPermissions(rxPermissions, context, strArr, z, lVar);
    }
}
