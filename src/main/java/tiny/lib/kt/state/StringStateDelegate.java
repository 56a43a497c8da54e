package tiny.lib.kt.state;

import android.os.Bundle;

import kotlin.jvm.internal.m_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** State delegate for a String. */
public final class StringStateDelegate extends StateDelegate<String> {
  /**
   * Key and default are both non-null, so restoring never yields null.
   */
  public StringStateDelegate(@NotNull String extra, @NotNull String defaultValue) {
    super(extra, defaultValue);
    m_2.c(extra, "extra");
    m_2.c(defaultValue, "defaultValue");
  }

  @Override
  @NotNull
  public String readValue(@NotNull String extraName, @Nullable String defaultValue,
      @NotNull Bundle state) {
    m_2.c(extraName, "extraName");
    m_2.c(state, "state");
    // A missing key and a stored null both read as the default.
    String restored = state.getString(extraName);
    if (restored == null) {
      m_2.a(defaultValue);
      restored = defaultValue;
    }
    return restored;
  }

  @Override
  public void writeValue(@NotNull String extraName, @NotNull Bundle state,
      @NotNull String value) {
    m_2.c(extraName, "extraName");
    m_2.c(state, "state");
    // The value is never null here, because saveTo skips null before calling this.
    m_2.c(value, "value");
    state.putString(extraName, value);
  }
}
