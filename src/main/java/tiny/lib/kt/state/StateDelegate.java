package tiny.lib.kt.state;

import android.os.Bundle;

import kotlin.jvm.internal.m_2;
import kotlin.properties.d_2;
import kotlin.reflect.i_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps one value under a Bundle key; it is set through the property setter or restoreFrom and
 * written by saveTo.
 */
public abstract class StateDelegate<T> implements d_2<Object, T> {
  private final String key;
  private final T defaultValue;
  /**
   * Starts as the unset marker; null stands for the default when read.
   */
  private Object value;

  public StateDelegate(@NotNull String extraName, T defaultValue) {
    m_2
        .c(extraName, "extraName");
    this.key = extraName;
    this.defaultValue = defaultValue;
    this.value = DelegatesKt.getUnset();
  }

  public final void saveTo(@NotNull Bundle state) {
    m_2
        .c(state, "state");

    // Only values that were set or restored are written.
    Object current = this.value;
    // Null and unset are skipped, so the Bundle keeps any earlier entry under this key.
    if (current != null && !m_2
        .a(current, DelegatesKt.getUnset())) {
      this.writeValue(this.key, state, (T) current);
    }

  }

  public final void restoreFrom(@NotNull Bundle state) {
    m_2
        .c(state, "state");

    // Always replaces the current value, even one set before restoring; a null read falls back to
    // the default.
    T restored = this.readValue(this.key, this.defaultValue, state);
    this.value = restored == null ? this.defaultValue : restored;
  }

  @Override
  public T a(@NotNull Object thisRef, @NotNull i_2<?> property) {
    m_2.c(thisRef, "thisRef");
    m_2.c(property, "property");
    Object current = this.value;
    // A null value reads back as the default.
    return current == null ? this.defaultValue : (T) current;
  }

  @Override
  public void a(@NotNull Object thisRef,
      @NotNull i_2<?> property,
      T value) {
    m_2.c(thisRef, "thisRef");
    m_2.c(property, "property");
    // Null is accepted here; it reads back as the default and is not saved.
    this.value = value;
  }

  public abstract T readValue(
      @NotNull String extraName, @Nullable T defaultValue, @NotNull Bundle state);

  public abstract void writeValue(@NotNull String extraName,
      @NotNull Bundle state,
      T value);
}
