/*
 * Saves a Parcelable property into a Bundle with putParcelable and reads it back, substituting the
 * given default when the key holds nothing.
 */
package tiny.lib.kt.state;

import android.os.Bundle;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** State delegate for a Parcelable. */
public final class ParcelableStateDelegate<T extends Parcelable>
    extends StateDelegate<T> {

  public ParcelableStateDelegate(@NotNull String extraName, T parcelable) {
    super(extraName, parcelable);
    Intrinsics.checkNotNullParameter(extraName, "extraName");
  }

  @Override
  public T readValue(@NotNull String extraName, @Nullable T parcelable,
      @NotNull Bundle state) {
    Intrinsics.checkNotNullParameter(extraName, "extraName");
    Intrinsics.checkNotNullParameter(state, "state");
    Parcelable restored = state.getParcelable(extraName);
    // getParcelable gives null for a missing key; the default may itself be null, and
    // StateDelegate.restoreFrom then falls back to its own default, which is that same value.
    if (restored == null) {
      restored = parcelable;
    }
    return (T) restored;
  }

  @Override
  public void writeValue(@NotNull String extraName,
      @NotNull Bundle state, T value) {
    Intrinsics.checkNotNullParameter(extraName, "extraName");
    Intrinsics.checkNotNullParameter(state, "state");
    state.putParcelable(extraName, value);
  }
}
