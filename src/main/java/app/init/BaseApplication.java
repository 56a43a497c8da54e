/*
 * Application subclass that runs one-time, process-wide setup through the static init method. That
 * method keeps the application context, hands it to InstanceFactory, starts InstanceFactory's
 * main-thread handler and then runs the onInit hook. onCreate calls init before super.onCreate and
 * then runs the onAfterCreate hook. Subclasses that override either hook must call super, or a
 * RuntimeException is thrown. Configuration and memory callbacks are forwarded to weakly held
 * LifecycleListeners.
 */
package app.init;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.NonNull;

import app.init.common.callbacks.LifecycleListener;
import tiny.lib.log.TinyLogger;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class BaseApplication extends Application {
	private static boolean initialized, onInitCalled, onAfterCreateCalled, debugLogEnabled;

	@NonNull
	private Set<LifecycleListener> listeners = Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());

	public static void init(@NonNull Context appContext) {
		// The flag is static, so only the first call per process does anything, whichever context
		// it gets.
		if (initialized)
			return;
		initialized = true;
		appContext = appContext.getApplicationContext();
		if (debugLogEnabled)
			TinyLogger.initWithClass(appContext, null);
		InstanceFactory.setAppContext(appContext);
		InstanceFactory.initMainThread();
		// onInit runs only when the application context is a BaseApplication; otherwise both hook
		// checks are skipped.
		if (appContext instanceof BaseApplication) {
			((BaseApplication) appContext).onInit();
			if (!onInitCalled)
				throw new RuntimeException("You miss to call ExApp.onInit()");
		}
	}

	protected void onInit() {
		onInitCalled = true;
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for (LifecycleListener listener: listeners) {
			if (listener != null)
				listener.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreate() {
		init(this);
		super.onCreate();
		onAfterCreate();
		if (!onAfterCreateCalled)
			throw new RuntimeException("You miss to call ExApp.onAfterCreate()");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// From API 14 the platform delivers onTrimMemory itself, so forwarding here would notify
		// listeners twice; older versions get low memory as TRIM_MEMORY_COMPLETE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return;
		for (LifecycleListener listener: listeners) {
			if (listener != null)
				listener.onTrimMemory(TRIM_MEMORY_COMPLETE);
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		for (LifecycleListener listener: listeners) {
			if (listener != null)
				listener.onTrimMemory(level);
		}
	}

	protected void onAfterCreate() {
		onAfterCreateCalled = true;
	}
}
