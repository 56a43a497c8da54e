package tiny.lib.root;

import android.content.Context;
import android.os.Looper;

import java.util.Arrays;

import app.context.AppContext;
import app.service.ServiceManager;
import app.service.binder.Binder;
import app.service.binder.ServiceInterface;
import tiny.lib.log.TinyLogger;

/**
 * The root process's side: app_process starts main with the runner class and the app's package;
 * the runner creates the service and serves its binder under its name.
 */
public abstract class RtServiceRunner<T extends ServiceInterface> {

	private Context packageContext;

	protected abstract void stopService(T service);

	protected abstract int getVersion(T service);

	protected abstract RtSystemService createService(Context context, int version);

	protected abstract T wrapBinder(Binder binder);

	protected abstract String getServiceName();

	/** args: the runner class, the app's package, then the runner's own arguments. */
	public static void main(String[] args) throws Exception {
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		RtServiceRunner<?> runner = (RtServiceRunner<?>) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		runner.packageContext = packageContext(args[1]);
		if (!runner.onMain(Arrays.copyOfRange(args, 2, args.length))) {
			exitProcess();
		} else {
			Looper.loop();
		}
	}

	/** Ends the root process. */
	public static void exitProcess() {
		System.exit(0);
	}

	private static Context packageContext(String packageName) throws Exception {
		Context app = AppContext.getContext();
		if (app != null && packageName.equals(app.getPackageName())) {
			return app;
		}
		Object thread = Class.forName("android.app.ActivityThread").getMethod("systemMain").invoke(null);
		Context system = (Context) thread.getClass().getMethod("getSystemContext").invoke(thread);
		return system.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
	}

	/** Replaces an older copy of the service, then serves a new one. */
	public boolean onMain(String[] args) {
		ServiceManager manager = ServiceManager.getDefault();
		try {
			T old = wrapBinder(manager.find(getServiceName()));
			if (getVersion(old) > 0) {
				stopService(old);
			}
		} catch (Exception e) {
			TinyLogger.warn("RtServiceRunner", "no older service: %s", e);
		}
		RtSystemService service = createService(getPackageContext(), 1);
		manager.store(getServiceName(), service.createBinder());
		return true;
	}

	/** Loads a native library where the app ships it; one that isn't there is passed over. */
	protected void loadLibrary(String name) {
		try {
			System.loadLibrary(name);
		} catch (UnsatisfiedLinkError e) {
			TinyLogger.warn("RtServiceRunner", "no library %s", name);
		}
	}

	protected Context getPackageContext() {
		return packageContext;
	}
}
