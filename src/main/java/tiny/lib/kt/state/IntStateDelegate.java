/*
 * Keeps an Integer property in an Android Bundle under a fixed key for StateDelegate, with the
 * overrides forwarding to readInt and writeInt.
 */
package tiny.lib.kt.state;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** State delegate for an Int. */
public final class IntStateDelegate extends StateDelegate<Integer> {
  public IntStateDelegate(@NotNull String extra, int defaultValue) {
    super(extra, defaultValue);
    Intrinsics.checkNotNullParameter(extra, "extra");
  }

  @Override
  public Integer readValue(String extraName, Integer defaultValue, Bundle state) {
    return readInt(extraName, defaultValue, state);
  }

  @Override
  public void writeValue(String extraName, Bundle state, Integer value) {
    // Unboxing requires a non-null value; StateDelegate.saveTo never passes null.
    writeInt(extraName, state, value.intValue());
  }

  @NotNull
  public Integer readInt(
      @NotNull String extraName, @Nullable Integer defaultValue, @NotNull Bundle state) {
    Intrinsics.checkNotNullParameter(extraName, "extraName");
    Intrinsics.checkNotNullParameter(state, "state");
    // Without a default, a missing key reads as 0; with one, Bundle returns that default when the
    // key is absent.
    return defaultValue == null
        ? state.getInt(extraName)
        : state.getInt(extraName, defaultValue);
  }

  public void writeInt(@NotNull String extraName, @NotNull Bundle state, int value) {
    Intrinsics.checkNotNullParameter(extraName, "extraName");
    Intrinsics.checkNotNullParameter(state, "state");
    state.putInt(extraName, value);
  }
}
