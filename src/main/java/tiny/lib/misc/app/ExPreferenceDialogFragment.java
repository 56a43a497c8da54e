/*
 * Hosts framework preferences inside an androidx DialogFragment by driving PreferenceManager
 * through reflection. A manager is built lazily with its hidden constructor, resource XML is
 * inflated and installed through hidden setPreferences, and the screen is read back through hidden
 * getPreferenceScreen. onCreateView makes a ListView, lets PreferenceBinder apply the XML and, if
 * enabled, bind fields, then binds the screen to the list.
 */
package tiny.lib.misc.app;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Constructor;

import tiny.lib.misc.app.delegates.PreferenceBinder;

/**
 * A dialog holding framework preferences: its @PreferencesXml is inflated into a list, and
 * fields with @PreferenceBinding are bound to them.
 */
public abstract class ExPreferenceDialogFragment extends DialogFragment implements PreferenceHost,
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * When false, onCreateView skips PreferenceBinder.bindPreferences and only applies the XML.
	 */
	protected boolean applyBindViewAnnotations = true;

	private PreferenceManager preferenceManager;

	@Override
	public PreferenceManager getPreferenceManager() {
		// Created once on first use; it needs the activity, so a call before the fragment is
		// attached throws from requireActivity.
		if (preferenceManager == null) {
			try {
				Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
				c.setAccessible(true);
				preferenceManager = c.newInstance(requireActivity(), 100);
			} catch (ReflectiveOperationException e) {
				// A reflective failure becomes an unchecked exception, so callers never get a null
				// manager.
				throw new RuntimeException("Can't create a PreferenceManager", e);
			}
		}
		return preferenceManager;
	}

	@Override
	public void addPreferencesFromResource(int preferencesResId) {
		PreferenceManager manager = getPreferenceManager();
		// Passing the current screen makes inflateFromResource merge into it, so a second XML adds
		// to the first instead of replacing it.
		call(manager, "setPreferences", new Class<?>[] { PreferenceScreen.class },
				manager.inflateFromResource(requireActivity(), preferencesResId, getPreferenceScreen()));
	}

	@Nullable
	public PreferenceScreen getPreferenceScreen() {
		return (PreferenceScreen) call(getPreferenceManager(), "getPreferenceScreen", new Class<?>[0]);
	}

	/** PreferenceManager keeps its screen behind hidden members. */
	private static Object call(PreferenceManager manager, String name, Class<?>[] types, Object... args) {
		// A missing or failing hidden member surfaces as a RuntimeException naming it.
		try {
			java.lang.reflect.Method m = PreferenceManager.class.getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m.invoke(manager, args);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("PreferenceManager." + name + " failed", e);
		}
	}

	/** Accepts every change; subclasses bound as listeners handle their own preferences first. */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// False leaves the click to the framework's default handling.
		return false;
	}

	@Override
	public Preference findPreference(CharSequence key) {
		PreferenceScreen screen = getPreferenceScreen();
		// The screen is null until an XML has been added, so lookups before that give null.
		return screen == null ? null : screen.findPreference(key);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ListView list = new ListView(inflater.getContext());
		// The framework's id for a preference list.
		list.setId(android.R.id.list);
		// The XML is applied before the fields are bound, and the screen is bound to the list only
		// after both.
		PreferenceBinder.applyPreferencesXml(this, ExPreferenceDialogFragment.class);
		if (applyBindViewAnnotations) {
			PreferenceBinder.bindPreferences(this, ExPreferenceDialogFragment.class);
		}
		PreferenceScreen screen = getPreferenceScreen();
		if (screen != null) {
			// Without a screen the empty list is returned as is.
			screen.bind(list);
		}
		return list;
	}
}
