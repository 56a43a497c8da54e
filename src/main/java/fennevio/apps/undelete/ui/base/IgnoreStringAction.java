/*
 * A Function1 that accepts a String and discards it, kept as one shared INSTANCE.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class IgnoreStringAction extends Lambda implements Function1 {

  public final void consume(@NotNull String it) {
    // The value is ignored.
  }

  IgnoreStringAction() {
    super(1);
  }

  static {
    IgnoreStringAction instance = new IgnoreStringAction();
    INSTANCE = instance;
  }

  @NotNull
  public static final IgnoreStringAction INSTANCE;

  /**
   * The argument is cast to String first, so a non-String argument throws ClassCastException.
   */
  public Object invoke(Object arg) {
    String value = (String)arg;
    this.consume(value);
    return Unit.INSTANCE;
  }
}
