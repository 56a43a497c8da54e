/*
 * Job notification handler set by ImageScanFragment: the generic invoke casts its argument to
 * InstanceIdProvider, calls resetShowCondition and returns Unit. Any other argument type throws
 * ClassCastException.
 */
package fennevio.apps.undelete.ui.fragments.images;

import fennevio.apps.undelete.ui.base.InstanceIdProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ResetProgress extends Lambda implements Function1 {

  public static final ResetProgress INSTANCE = new ResetProgress();

  public final void invoke(@NotNull InstanceIdProvider receiver) {
    receiver.resetShowCondition();
  }

  @Override
  public Object invoke(Object o) {
    this.invoke((InstanceIdProvider) o);
    return Unit.INSTANCE;
  }

  ResetProgress() {
    super(1);
  }
}
