package app.init.common.callbacks;

import android.content.res.Configuration;

/**
 * Told by the application of configuration changes and memory trims.
 */
public interface LifecycleListener {
	void onConfigurationChanged(Configuration newConfig);

	void onTrimMemory(int level);
}
