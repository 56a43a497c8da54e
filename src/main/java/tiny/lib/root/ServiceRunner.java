/*
 * Publishes a root service through android.os.ServiceManager, reached by reflection. onMain
 * creates the Service, takes its binder from onBind with a null intent and registers it under
 * getServiceName; a reflective failure makes it return false. findServiceName picks a name that
 * the service manager doesn't hold yet.
 */
package tiny.lib.root;

import android.app.Service;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Runner of a root service published through Android's own service manager.
 */
public abstract class ServiceRunner<T> {

	private Context packageContext;

	protected abstract int getVersion2(T service) throws RemoteException;

	protected abstract T asInterface(IBinder binder);

	protected abstract Service createService(Context serviceContext, int flags);

	protected abstract String getServiceName();

	protected abstract void stopService(T service) throws RemoteException;

	/** The first of the names that Android's service manager does not hold yet. */
	public static String findServiceName(String... names) {
		// Probes each name in order; a null binder or a failed reflective lookup means the name is
		// free.
		for (String name : names) {
			try {
				Object binder = Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, name);
				if (binder == null) {
					return name;
				}
			} catch (ReflectiveOperationException e) {
				return name;
			}
		}
		// When every name is already held, the last one is returned anyway.
		return names[names.length - 1];
	}

	public boolean onMain(String[] args) {
		try {
			Service service = createService(getPackageContext(), 0);
			// onBind is reached reflectively with a null intent; the result is the binder that
			// gets registered.
			IBinder binder = (IBinder) Service.class.getMethod("onBind", android.content.Intent.class).invoke(service, (Object) null);
			Class.forName("android.os.ServiceManager").getMethod("addService", String.class, IBinder.class).invoke(null, getServiceName(), binder);
			return true;
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}

	protected void loadLibrary(String name) {
		try {
			// A library that can't be loaded is passed over silently.
			System.loadLibrary(name);
		} catch (UnsatisfiedLinkError ignored) {
		}
	}

	protected Context getPackageContext() {
		return packageContext;
	}
}
