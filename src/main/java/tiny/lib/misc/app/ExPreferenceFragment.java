/*
 * Base for androidx preference fragments; when the library calls onCreatePreferences,
 * PreferenceBinder applies the subclass's @PreferencesXml.
 */
package tiny.lib.misc.app;

import android.os.Bundle;

import androidx.preference.PreferenceFragment;

import tiny.lib.misc.app.delegates.PreferenceBinder;

/**
 * A preference fragment that applies its @PreferencesXml.
 */
public abstract class ExPreferenceFragment extends PreferenceFragment {

	protected boolean applyBindViewAnnotations = true;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		PreferenceBinder.applyPreferencesXml(this, ExPreferenceFragment.class);
	}
}
