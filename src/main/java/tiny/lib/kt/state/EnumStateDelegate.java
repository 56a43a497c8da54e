/*
 * Saves an enum property in a Bundle as the constant's ordinal and restores it by searching the
 * supplied values array for that ordinal. Since only the ordinal is stored, reordering the enum's
 * constants changes which constant a saved int maps back to.
 */
package tiny.lib.kt.state;

import android.os.Bundle;

import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** State delegate for an enum. */
public final class EnumStateDelegate<T extends Enum<T>> extends StateDelegate<T> {
  private final T[] values;

  public EnumStateDelegate(@NotNull String extraName, @NotNull T defaultValue,
      @NotNull T[] values) {
    super(extraName, defaultValue);
    Intrinsics.checkNotNullParameter(extraName, "extraName");
    Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");
    Intrinsics.checkNotNullParameter(values, "values");
    this.values = values;
  }

  @Override
  @NotNull
  public T readValue(
      @NotNull String extraName, @Nullable T defaultValue, @NotNull Bundle state) {
    Intrinsics.checkNotNullParameter(extraName, "extraName");
    Intrinsics.checkNotNullParameter(state, "state");
    // A missing key yields the default's ordinal, or 0 when no default is passed; e.g. with values
    // [A, B, C] and 2 stored, the loop returns C.
    final int ordinal = defaultValue == null
        ? state.getInt(extraName)
        : state.getInt(extraName, defaultValue.ordinal());
    for (T value : values) {
      if (value.ordinal() == ordinal) {
        return value;
      }
    }
    // Reached when no element of values has the stored ordinal, such as 5 stored with only three
    // values.
    throw new NoSuchElementException("Array contains no element matching the predicate.");
  }

  @Override
  public void writeValue(
      @NotNull String extraName, @NotNull Bundle state, @NotNull T value) {
    Intrinsics.checkNotNullParameter(extraName, "extraName");
    Intrinsics.checkNotNullParameter(state, "state");
    Intrinsics.checkNotNullParameter(value, "value");
    state.putInt(extraName, value.ordinal());
  }
}
