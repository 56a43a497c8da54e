/*
 * Persists a String property in a Bundle with putString and getString, using a non-null default
 * checked at construction.
 */
package tiny.lib.kt.state;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** State delegate for a String. */
public final class StringStateDelegate extends StateDelegate<String> {
  public StringStateDelegate(@NotNull String extra, @NotNull String defaultValue) {
    super(extra, defaultValue);
    Intrinsics.checkNotNullParameter(extra, "extra");
    Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");
  }

  @Override
  @NotNull
  public String readValue(@NotNull String extraName, @Nullable String defaultValue,
      @NotNull Bundle state) {
    Intrinsics.checkNotNullParameter(extraName, "extraName");
    Intrinsics.checkNotNullParameter(state, "state");
    String restored = state.getString(extraName);
    if (restored == null) {
      // getString returns null for a missing key; the default then must be non-null, and
      // checkNotNull throws when readValue is called directly with a null default.
      Intrinsics.checkNotNull(defaultValue);
      restored = defaultValue;
    }
    return restored;
  }

  @Override
  public void writeValue(@NotNull String extraName, @NotNull Bundle state,
      @NotNull String value) {
    Intrinsics.checkNotNullParameter(extraName, "extraName");
    Intrinsics.checkNotNullParameter(state, "state");
    // The value must be non-null; StateDelegate.saveTo only passes non-null values.
    Intrinsics.checkNotNullParameter(value, "value");
    state.putString(extraName, value);
  }
}
