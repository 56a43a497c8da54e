/*
 * Shows the failure dialog when the ad stream started by BaseActivity.runWithAd ends in an error.
 * It logs the error as a warning, then offers Retry or Cancel. It keeps the activity and the gated
 * action so that Retry can restart the same flow through RetryClickListener.
 */
package fennevio.apps.undelete.ui.base;

import fennevio.apps.undelete.core.ui.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.kt.dialog.ContextHolder;
import tiny.lib.kt.dialog.Dialogs;

import org.jetbrains.annotations.NotNull;

final class AdErrorHandler extends Lambda implements Function1 {
  public final void showError(@NotNull Throwable it) {
    // The warning is tagged "onErrorReward" and logged against the activity.
    LogExtensions.logWarnSelf(this.activity, "onErrorReward", it);
    ContextHolder.instance.getBaseContext();
    Dialogs.ButtonsBuilder builder = new Dialogs.ButtonsBuilder();
    builder.title(R.string.error);
    builder.message(R.string.message_failed_to_get_ad);
    // Retry starts runWithAd again with the same action, so the user gets a fresh load attempt.
    builder.positiveListener(R.string.retry, new RetryClickListener(this));
    // Cancel only closes the dialog, so the gated action does not run after a failure.
    builder.negative(android.R.string.cancel);
    builder.create().show();
  }

  /**
   * The Function1 entry point that RxKotlin calls as onError; it casts the argument to Throwable.
   */
  public Object invoke(Object arg) {
    Throwable error = (Throwable)arg;
    this.showError(error);
    return Unit.INSTANCE;
  }

  AdErrorHandler(BaseActivity activity, Function0 action) {
    super(1);
    this.activity = activity;
    this.action = action;
  }

  final BaseActivity activity;
  final Function0 action;
}
