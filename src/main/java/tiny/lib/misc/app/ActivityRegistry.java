/*
 * Keeps weak references to registered activities, so the list doesn't hold them in memory; all
 * access is synchronized on the class.
 */
package tiny.lib.misc.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.lang.ref.WeakReference;

/**
 * The activities of the Ex* bases that are alive, held weakly.
 */
public final class ActivityRegistry {

	private static final ArrayList<WeakReference<Activity>> activities = new ArrayList<>();

	private ActivityRegistry() {
	}

	public static synchronized void register(Activity activity) {
		activities.add(new WeakReference<>(activity));
	}

	public static synchronized void unregister(Activity activity) {
		for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
			Activity a = it.next().get();
			// Also drops entries whose activity has been collected, and every entry for an
			// activity registered twice.
			if (a == null || a == activity) {
				it.remove();
			}
		}
	}
}
