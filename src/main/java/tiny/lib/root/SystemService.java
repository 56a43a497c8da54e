package tiny.lib.root;

import android.app.Service;
import android.content.Context;

/**
 * A service hosted by a root process, given the context it runs in and its id.
 */
public abstract class SystemService extends Service {

	private final Context remoteContext;
	private final int serviceId;

	public SystemService(Context remoteContext, int serviceId) {
		this.remoteContext = remoteContext;
		this.serviceId = serviceId;
	}

	public Context getRemoteContext() {
		return remoteContext;
	}

	public int getServiceId() {
		return serviceId;
	}
}
