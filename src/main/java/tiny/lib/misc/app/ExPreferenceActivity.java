/*
 * A framework preference activity that lets PreferenceBinder apply its @PreferencesXml right after
 * super.onCreate, so the activity is set up before preferences are added.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.annotation.Nullable;

import tiny.lib.misc.app.delegates.PreferenceBinder;

/**
 * A PreferenceActivity that applies its @PreferencesXml when created.
 */
public class ExPreferenceActivity extends PreferenceActivity implements PreferenceHost {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceBinder.applyPreferencesXml(this, ExPreferenceActivity.class);
	}
}
