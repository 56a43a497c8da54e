/*
 * Process-wide registry of lazily built singletons keyed by class, plus access to a main-thread
 * Handler. bind maps a requested class to the class to build, and getInstance resolves through
 * that map and returns the cached object or builds one reflectively and caches it. setAppContext
 * and initMainThread must run first, as BaseApplication.init does, so get has a context and the
 * post methods have a handler. One lock guards both maps, while construction runs outside it.
 */
package app.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import app.context.AppContext;
import tiny.lib.log.TinyLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

@Deprecated
public final class InstanceFactory extends AppContext {
	private static Thread mainThread;
	private static Handler mainHandler;
	private static Looper mainLooper;
	private static final Object lock = new Object();

	@NonNull
	private static HashMap<Class<?>, Class<?>> implementations = new HashMap<>();

	@NonNull
	private static HashMap<Class<?>, Object> singletons = new HashMap<>();

	public static void setAppContext(@NonNull Context appContext) {
		AppContext.appContext = appContext.getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static void post(Runnable runnable) {
		TinyLogger.errorIf(mainHandler != null, "ExFactory does not initialized");
		mainHandler.post(runnable);
	}

	public static void initMainThread() {
		if (mainHandler != null)
			return;
		mainThread = Looper.getMainLooper().getThread();
		mainHandler = new Handler(Looper.getMainLooper());
		mainLooper = Looper.getMainLooper();
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static Looper getMainLooper() {
		return mainLooper;
	}

	public static Thread getMainThread() {
		return mainThread;
	}

	public static void postDelayed(Runnable runnable, long delay) {
		TinyLogger.errorIf(mainHandler != null, "ExFactory does not initialized");
		mainHandler.postDelayed(runnable, delay);
	}

	@NonNull
	public static <T> T get(Class<T> cls) {
		// Uses the context stored by setAppContext.
		return getInstance(cls, appContext);
	}

	public static void removeCallbacks(Runnable runnable) {
		TinyLogger.errorIf(mainHandler != null, "ExFactory does not initialized");
		mainHandler.removeCallbacks(runnable);
	}

	public static <T> Class<T> getImplementation(Class<T> cls) {
		synchronized (lock) {
			// An unbound class resolves to itself.
			Class<T> impl = (Class<T>) implementations.get(cls);
			if (impl == null)
				return cls;
			else
				return impl;
		}
	}

	@NonNull
	public static <T> T getInstance(Class<T> cls, Context c) {
		Object r;
		synchronized (lock) {
			Class<T> dcls = (Class<T>) implementations.get(cls);
			if (dcls != null)
				cls = dcls;
			r = singletons.get(cls);
		}
		if (r != null)
			return (T) r;
		// Try a (Context) constructor, then a static createInstance(Context), then a no-arg constructor.
		try {
			// Construction runs without the lock, so two threads may each build an instance; any
			// exception just moves on to the next strategy.
			Constructor<T> constructor = cls.getDeclaredConstructor(Context.class);
			constructor.setAccessible(true);
			r = constructor.newInstance(c);
		} catch (Exception e) {
		}
		if (r == null) {
			try {
				Method method = cls.getDeclaredMethod("createInstance", Context.class);
				method.setAccessible(true);
				r = method.invoke(null, c);
			} catch (Exception e) {
			}
		}
		if (r == null) {
			try {
				Constructor<T> constructor = cls.getDeclaredConstructor();
				constructor.setAccessible(true);
				r = constructor.newInstance();
			} catch (Exception e) {
			}
		}
		if (r == null) {
			// Reached only when all three strategies yielded nothing.
			throw new InstantiationError("Instantiation of " + cls.getName() + " failed");
		}
		Object rr;
		synchronized (InstanceFactory.lock) {
			// Rechecks under the lock: if another thread stored an instance first, that one is
			// returned and this one is discarded.
			rr = singletons.get(cls);
			if (rr == null) {
				singletons.put(cls, r);
				rr = r;
			}
		}
		return (T) rr;
	}

	public static <T> void bind(Class<T> iface, Class<? extends T> cls) {
		synchronized (lock) {
			// Rebinding drops cached instances of the old implementation and of the interface, so,
			// for example, after bind(Api, A), get(Api) and bind(Api, B), the next get(Api) builds
			// a B.
			if (implementations.containsKey(iface)) {
				Class<?> dcls = implementations.get(iface);
				implementations.remove(iface);
				singletons.remove(dcls);
			}
			singletons.remove(iface);
			implementations.put(iface, cls);
		}
	}
}
