/*
 * Holds the UNSET sentinel that StateDelegate uses to tell an untouched value from a stored one,
 * and notNull, which wraps another read-write property so that reads reject null.
 */
package tiny.lib.kt.state;

import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

public final class DelegatesKt {
  /** Marks a delegate whose value was never set or restored. */
  private static final Object UNSET = new Object();

  /**
   * A plain Object's equals is reference equality, so only this exact instance compares equal to
   * the sentinel and no stored value can match it by accident.
   */
  public static final Object getUnset() {
    return UNSET;
  }

  @NotNull
  public static final <R, T> ReadWriteProperty<R, T> notNull(@NotNull ReadWriteProperty<? super R, T> wrapped) {
    Intrinsics.checkNotNullParameter(wrapped, "$this$notNull");
    return new ReadWriteProperty<R, T>() {
      @NotNull
      private final ReadWriteProperty<? super R, T> delegate = wrapped;

      @Override
      public T getValue(R thisRef, @NotNull KProperty<?> property) {
        Intrinsics.checkNotNullParameter(property, "property");
        T result = this.delegate.getValue(thisRef, property);
        if (result == null) {
          throw new IllegalStateException("Non null property received null!");
        } else {
          return result;
        }
      }

      @Override
      public void setValue(R thisRef, @NotNull KProperty<?> property, T value) {
        Intrinsics.checkNotNullParameter(property, "property");
        // Writes pass straight through, so a null set here is only reported on the next read.
        this.delegate.setValue(thisRef, property, value);
      }
    };
  }

}
