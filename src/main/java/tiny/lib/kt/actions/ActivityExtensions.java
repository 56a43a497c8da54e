/*
 * Builds an explicit intent for the target activity class, copies each name/value pair into it as
 * an extra typed by the value's runtime class, and starts it with the optional options bundle.
 */
package tiny.lib.kt.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActivityExtensions {

	/**
	 * Starts cls from activity with each pair put into the intent as an extra (name, value).
	 */
	static public void startActivity(@NotNull Activity activity, @Nullable Bundle options, @NotNull Class<?> cls,
			@NotNull Pair<String, ?>... extras) {
		Intent intent = new Intent(activity, cls);
		for (Pair<String, ?> extra : extras) {
			Object value = extra.getSecond();
			// Parcelable is tested first, so a value that is both Parcelable and a CharSequence
			// goes in as a Parcelable.
			if (value instanceof Parcelable) {
				intent.putExtra(extra.getFirst(), (Parcelable) value);
			} else if (value instanceof CharSequence) {
				intent.putExtra(extra.getFirst(), (CharSequence) value);
			} else {
				// Anything else, null included, is cast to Serializable; a value that is none of
				// the three throws ClassCastException before any activity starts.
				intent.putExtra(extra.getFirst(), (Serializable) value);
			}
		}
		activity.startActivity(intent, options);
	}
}
