package tiny.lib.root;

import android.os.RemoteException;
import android.os.SystemClock;

import app.context.AppContext;
import app.root.RootSession;
import app.service.ServiceManager;
import app.service.binder.Binder;
import app.service.binder.ServiceInterface;
import tiny.lib.log.TinyLogger;
import tiny.lib.root.shell.RootEnvironment;

/**
 * The app's end of a service that runs in a root process: finds it by name, and starts that
 * process through su when it isn't running or is of an older version.
 */
public abstract class ServiceStub<T extends ServiceInterface> {

	private static final long START_TIMEOUT_MS = 30000;

	private T service;

	protected abstract int getRequiredVersion();

	protected abstract int getVersion(T service);

	protected abstract Class<?> getServiceClass();

	protected abstract String getServiceName();

	protected abstract T wrapBinder(Binder binder);

	/** The running service, started on demand. */
	public synchronized T getService() throws RemoteException {
		T current = fetchService();
		if (current != null) {
			return current;
		}
		startProcess();
		long deadline = SystemClock.uptimeMillis() + START_TIMEOUT_MS;
		while (SystemClock.uptimeMillis() < deadline) {
			current = fetchService();
			if (current != null) {
				return current;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new RemoteException("Service " + getServiceName() + " did not start");
	}

	public boolean isConnected() {
		return fetchService() != null;
	}

	/** The service if it answers with a version new enough, else null. */
	public synchronized T fetchService() {
		if (service != null && service.asBinder().isBinderAlive()) {
			return service;
		}
		service = null;
		try {
			Binder binder = ServiceManager.getDefault().find(getServiceName());
			if (binder == null) {
				return null;
			}
			T found = wrapBinder(binder);
			if (getVersion(found) >= getRequiredVersion()) {
				service = found;
			}
		} catch (Exception e) {
			TinyLogger.warn("ServiceStub", "%s not reachable: %s", getServiceName(), e);
		}
		return service;
	}

	/** Starts the runner class as root with app_process; 0 when the shell took the command. */
	protected int startProcess() {
		String command = "CLASSPATH=" + RootEnvironment.getClassPathWithDex(AppContext.getContext())
				+ " LD_LIBRARY_PATH=" + RootEnvironment.getLdLibraryPath()
				+ " " + RootEnvironment.getAppProcessName() + " /system/bin " + RtServiceRunner.class.getName()
				+ " " + getServiceClass().getName() + " " + AppContext.getPackageName() + " &";
		RootSession session = RootSession.openRootShell();
		try {
			return session.exec(command).isSuccess() ? 0 : -1;
		} finally {
			session.close();
		}
	}
}
