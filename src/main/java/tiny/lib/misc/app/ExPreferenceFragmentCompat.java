/*
 * Base for PreferenceFragmentCompat screens; in onCreatePreferences, PreferenceBinder applies the
 * @PreferencesXml declared on the subclass.
 */
package tiny.lib.misc.app;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import tiny.lib.misc.app.delegates.PreferenceBinder;

/**
 * A preference fragment that applies its @PreferencesXml.
 */
public abstract class ExPreferenceFragmentCompat extends PreferenceFragmentCompat {

	protected boolean applyBindViewAnnotations = true;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		PreferenceBinder.applyPreferencesXml(this, ExPreferenceFragmentCompat.class);
	}
}
