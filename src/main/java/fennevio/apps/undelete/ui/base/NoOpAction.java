/*
 * A Function0 singleton that does nothing; runWithAd passes it as the completion callback.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class NoOpAction extends Lambda implements Function0 {
  public final void noOp() {
    // Nothing to do on completion.
  }

  public Object invoke() {
    this.noOp();
    return Unit.INSTANCE;
  }

  NoOpAction() {
    super(0);
  }

  static {
    NoOpAction instance = new NoOpAction();
    INSTANCE = instance;
  }

  @NotNull
  public static final NoOpAction INSTANCE;
}
