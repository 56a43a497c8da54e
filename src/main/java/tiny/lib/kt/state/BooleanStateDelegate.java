/*
 * Stores a Boolean property in an Android Bundle under a fixed key for StateDelegate: the
 * overrides forward to readBoolean and writeBoolean, which hold the null checks and the Bundle
 * calls.
 */
package tiny.lib.kt.state;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** State delegate for a Boolean. */
public final class BooleanStateDelegate extends StateDelegate<Boolean> {
  public BooleanStateDelegate(@NotNull String extra, boolean defaultValue) {
    super(extra, defaultValue);
    Intrinsics.checkNotNullParameter(extra, "extra");
  }

  @Override
  public Boolean readValue(String extraName, Boolean defaultValue, Bundle state) {
    return readBoolean(extraName, defaultValue, state);
  }

  @Override
  public void writeValue(String extraName, Bundle state, Boolean value) {
    // Unboxes the value, so it must be non-null; StateDelegate.saveTo skips null values before
    // this is reached.
    writeBoolean(extraName, state, value.booleanValue());
  }

  @NotNull
  public Boolean readBoolean(
      @NotNull String extraName, @Nullable Boolean defaultValue, @NotNull Bundle state) {
    Intrinsics.checkNotNullParameter(extraName, "extraName");
    Intrinsics.checkNotNullParameter(state, "state");
    // With no default, Bundle.getBoolean yields false for a missing key; otherwise the given
    // default is returned when the key is absent.
    return defaultValue == null
        ? state.getBoolean(extraName)
        : state.getBoolean(extraName, defaultValue);
  }

  public void writeBoolean(
      @NotNull String extraName, @NotNull Bundle state, boolean value) {
    Intrinsics.checkNotNullParameter(extraName, "extraName");
    Intrinsics.checkNotNullParameter(state, "state");
    state.putBoolean(extraName, value);
  }
}
