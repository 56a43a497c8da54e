/*
 * Base for properties that live in an Android Bundle: a delegate keeps the current value in
 * memory, saveTo copies it into a Bundle and restoreFrom reloads it, with subclasses supplying the
 * typed readValue and writeValue. The value starts as the UNSET sentinel, so until setValue or
 * restoreFrom runs, getValue reports the default and saveTo writes nothing.
 */
package tiny.lib.kt.state;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StateDelegate<T> implements ReadWriteProperty<Object, T> {
  private final String key;
  private final T defaultValue;
  /**
   * Either UNSET, a value given to setValue, or one loaded by restoreFrom; typed as Object so it
   * can hold the sentinel.
   */
  private Object value;

  public StateDelegate(@NotNull String extraName, T defaultValue) {
    Intrinsics.checkNotNullParameter(extraName, "extraName");
    this.key = extraName;
    this.defaultValue = defaultValue;
    this.value = DelegatesKt.getUnset();
  }

  public final void saveTo(@NotNull Bundle state) {
    Intrinsics.checkNotNullParameter(state, "state");

    // Only values that were set or restored are written.
    Object current = this.value;
    if (current != null && !Intrinsics.areEqual(current, DelegatesKt.getUnset())) {
      this.writeValue(this.key, state, (T) current);
    }

  }

  public final void restoreFrom(@NotNull Bundle state) {
    Intrinsics.checkNotNullParameter(state, "state");

    T restored = this.readValue(this.key, this.defaultValue, state);
    // After this call the value counts as set even if the key was absent, so a later saveTo writes
    // the default out explicitly.
    this.value = restored == null ? this.defaultValue : restored;
  }

  @Override
  public T getValue(@NotNull Object thisRef, @NotNull KProperty<?> property) {
    Intrinsics.checkNotNullParameter(thisRef, "thisRef");
    Intrinsics.checkNotNullParameter(property, "property");
    Object current = this.value;
    return current == null || Intrinsics.areEqual(current, DelegatesKt.getUnset())
        ? this.defaultValue : (T) current;
  }

  @Override
  public void setValue(@NotNull Object thisRef,
      @NotNull KProperty<?> property,
      T value) {
    Intrinsics.checkNotNullParameter(thisRef, "thisRef");
    Intrinsics.checkNotNullParameter(property, "property");
    this.value = value;
  }

  public abstract T readValue(
      @NotNull String extraName, @Nullable T defaultValue, @NotNull Bundle state);

  public abstract void writeValue(@NotNull String extraName,
      @NotNull Bundle state,
      T value);
}
