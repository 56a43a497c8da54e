/*
 * Gates an action on the ad-free setting: it runs at once when the caller bypasses the check or
 * AppSettings reports ad-free. Otherwise a dialog offers a purchase path, which parks the action
 * in PurchaseObserver's shared pending set and calls resetConsent, and optionally a reward path,
 * which hands the action to rewardCallback. The observer subscribes to the event bus when its
 * class initializes, and on each purchase_state_changed event runs the parked actions only if
 * AppSettings then reports ad-free, emptying the set either way.
 */
package fennevio.apps.undelete.ui.base;

import android.app.Activity;
import android.content.DialogInterface;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.util.AppSettings;

import java.util.HashSet;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import tiny.lib.kt.dialog.ContextHolder;
import tiny.lib.kt.dialog.Dialogs;
import tiny.lib.log.TinyLogger;
import tiny.lib.misc.utils.EventBus;

public interface PurchaseGate {
    void showPurchaseDialog(@NotNull Activity activity, boolean bypassCheck, int titleRes, int textRes, int actionRes, int negativeRes, @NotNull Function1<? super Function0<Unit>, Unit> rewardCallback, boolean showListIcon, boolean showFullAction, @NotNull Function0<Unit> onPurchased);

    @NotNull
    AppSettings getErrorHandler();

    static final class PurchaseGateHelper {
        /**
         * Each set mask bit swaps in a default: 2 bypassCheck false, 4 title, 8 text, 16 action
         * label, 32 negative label, 64 NoopRewardCallback, 256 showFullAction true, 512
         * NoopAction; showListIcon always passes through. For example mask 6 forces bypassCheck
         * false and the restoreFiles title while keeping the caller's other values. A non-null
         * marker is rejected with UnsupportedOperationException.
         */
        public static void showPurchaseDialogWithDefaults(PurchaseGate gate, Activity activity, boolean bypassCheck, int titleRes, int textRes, int actionRes, int negativeRes, Function1 rewardCallback, boolean showListIcon, boolean showFullAction, Function0 onPurchased, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: consumerAction");
            }
            gate.showPurchaseDialog(
                activity,
                (mask & 2) != 0 ? false : bypassCheck,
                (mask & 4) != 0 ? R.string.restoreFiles : titleRes,
                (mask & 8) != 0 ? R.string.message_unlock_features_restore : textRes,
                (mask & 16) != 0 ? R.string.remove_ads : actionRes,
                (mask & 32) != 0 ? android.R.string.cancel : negativeRes,
                (mask & 64) != 0 ? NoopRewardCallback.INSTANCE : rewardCallback,
                showListIcon,
                (mask & 256) != 0 ? true : showFullAction,
                (mask & 512) != 0 ? NoopAction.INSTANCE : onPurchased
            );
        }

        public static void showPurchaseDialog(@NotNull final PurchaseGate gate, @NotNull final Activity activity, boolean bypassCheck, int titleRes, int textRes, int actionRes, int negativeRes, @NotNull final Function1<? super Function0<Unit>, Unit> rewardCallback, boolean showListIcon, boolean showFullAction, @NotNull final Function0<Unit> onPurchased) {
            if (bypassCheck || gate.getErrorHandler().isAdFree()) {
                onPurchased.invoke();
                return;
            }
            ContextHolder.instance.getBaseContext();
            final Dialogs.ButtonsBuilder builder = new Dialogs.ButtonsBuilder();
            builder.title(titleRes);
            builder.message(textRes);
            // With showListIcon the positive button becomes the reward path and the purchase path
            // moves to a neutral button shown only when showFullAction is true; without it the
            // positive button is the purchase path labelled with actionRes.
            if (showListIcon) {
                if (showFullAction) {
                    builder.neutralListener(actionRes, (DialogInterface it) -> {
                        // The action is not run here but waits for a purchase_state_changed event;
                        // because the set is a HashSet, the same function instance is queued only
                        // once.
                        PurchaseObserver.INSTANCE.getPendingActions().add(onPurchased);
                        gate.getErrorHandler().resetConsent();
                        return Unit.INSTANCE;
                    });
                }
                builder.positiveListener(R.string.agree_and_view, (DialogInterface it) -> {
                    // onPurchased is passed along unrun, so whether it executes is up to
                    // rewardCallback.
                    rewardCallback.invoke(onPurchased);
                    return Unit.INSTANCE;
                });
            } else {
                builder.positiveListener(actionRes, (DialogInterface it) -> {
                    PurchaseObserver.INSTANCE.getPendingActions().add(onPurchased);
                    gate.getErrorHandler().resetConsent();
                    return Unit.INSTANCE;
                });
            }
            builder.negative(negativeRes);
            builder.create().show();
        }
    }

    static final class PurchaseObserver implements EventBus.EventListener {
        public static final PurchaseObserver INSTANCE = new PurchaseObserver();
        @NotNull
        private static final HashSet<Function0<Unit>> pendingActions = new HashSet<>();
        @NotNull
        private static final Lazy service$delegate = LazyKt.lazy(ServiceLookup.INSTANCE);

        static {
            EventBus.getInstance().subscribe(INSTANCE, true, "purchase_state_changed");
        }

        private PurchaseObserver() {
            // Singleton
        }

        @NotNull
        public final HashSet<Function0<Unit>> getPendingActions() {
            return pendingActions;
        }

        @Override
        public final void onEvent(@NotNull String event, @NotNull Object... data) {
            if (Intrinsics.areEqual(event, "purchase_state_changed")) {
                Iterator<Function0<Unit>> iterator = pendingActions.iterator();
                while (iterator.hasNext()) {
                    Function0<Unit> action = iterator.next();
                    // safeCall logic
                    try {
                        // isAdFree is checked once per action, and an exception from one action is
                        // logged so the loop still moves on to the next.
                        if (getService().isAdFree()) {
                            action.invoke();
                        }
                    } catch (Exception e) {
                        TinyLogger.warn("safeCall", e, new Object[0]);
                    }
                }
                // Cleared even for actions skipped while not ad-free, so they are dropped rather
                // than retried on a later event.
                pendingActions.clear();
            }
        }

        @NotNull
        public final AppSettings getService() {
            return (AppSettings) service$delegate.getValue();
        }
    }
}
