package tiny.lib.root;

import android.content.Context;

import app.service.binder.Binder;

/**
 * A service of the root process whose binder is served over the socket transport.
 */
public abstract class RtSystemService extends SystemService {

	public RtSystemService(Context remoteContext, int serviceId) {
		super(remoteContext, serviceId);
	}

	public abstract Binder createBinder();
}
