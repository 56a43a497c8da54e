/*
 * Preference fragment base whose onCreatePreferences hands itself and this base class to
 * PreferenceBinder.applyPreferencesXml to load its preferences.
 */
package tiny.lib.misc.app;

import android.os.Bundle;

import androidx.preference.PreferenceFragment;

import tiny.lib.misc.app.delegates.PreferenceBinder;

public abstract class BasePreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceBinder.applyPreferencesXml(this, BasePreferenceFragment.class);
    }
}
