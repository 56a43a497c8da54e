package tiny.lib.kt.state;

import kotlin.jvm.internal.m_2;
import kotlin.properties.d_2;
import kotlin.reflect.i_2;

import org.jetbrains.annotations.NotNull;

public final class DelegatesKt {
  /** Marks a delegate whose value was never set or restored. */
  private static final Object UNSET = new Object();

  /**
   * Shared marker compared against a delegate's value to tell a never-assigned value from an
   * assigned one.
   */
  public static final Object getUnset() {
    return UNSET;
  }

  @NotNull
  public static final <R, T> d_2<R, T> notNull(@NotNull d_2<? super R, T> wrapped) {
    // Wraps a delegate so that reads fail at once on null instead of returning it.
    m_2.c(wrapped, "$this$notNull");
    return new d_2<R, T>() {
      @NotNull
      private final d_2<? super R, T> delegate = wrapped;

      @Override
      public T a(R thisRef, @NotNull i_2<?> property) {
        m_2.c(property, "property");
        T result = this.delegate.a(thisRef, property);
        // Null still reaches here when the wrapped delegate holds null and its default is also
        // null.
        if (result == null) {
          throw new IllegalStateException("Non null property received null!");
        } else {
          return result;
        }
      }

      @Override
      public void a(R thisRef, @NotNull i_2<?> property, T value) {
        m_2.c(property, "property");
        // Writes pass through unchecked, so a stored null only fails on the next read.
        this.delegate.a(thisRef, property, value);
      }
    };
  }

}
