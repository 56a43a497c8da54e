/*
 * Common surface of the framework preference activity and dialog fragment: key lookup, string
 * resources, the manager and XML loading.
 */
package tiny.lib.misc.app;

import android.preference.Preference;
import android.preference.PreferenceManager;

/**
 * A screen holding framework preferences.
 */
public interface PreferenceHost {
	Preference findPreference(CharSequence key);

	String getString(int resId);

	PreferenceManager getPreferenceManager();

	void addPreferencesFromResource(int preferencesResId);
}
