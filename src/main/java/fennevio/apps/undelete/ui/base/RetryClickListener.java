/*
 * The Retry button callback from AdErrorHandler's dialog. It restarts runWithAd on the stored
 * activity with the stored action. The dialog argument is received but not needed.
 */
package fennevio.apps.undelete.ui.base;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class RetryClickListener extends Lambda implements Function1 {

  public final void onRetry(@NotNull DialogInterface dialog) {
    this.errorHandler.activity.runWithAd(this.errorHandler.action);
  }

  RetryClickListener(AdErrorHandler errorHandler) {
    super(1);
    this.errorHandler = errorHandler;
  }

  final AdErrorHandler errorHandler;


  public Object invoke(Object arg) {
    DialogInterface dialog = (DialogInterface)arg;
    this.onRetry(dialog);
    return Unit.INSTANCE;
  }
}
