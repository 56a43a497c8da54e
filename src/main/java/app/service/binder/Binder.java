package app.service.binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.service.ServiceManager;

/**
 * A binder of the app's own transport: a local object answers transact by onTransact; a proxy
 * subclass sends the call over a socket instead.
 */
public class Binder {

	private ServiceInterface owner;
	private String descriptor;

	public void attachInterface(ServiceInterface owner, String descriptor) {
		this.owner = owner;
		this.descriptor = descriptor;
	}

	/**
	 * The local object for this descriptor, null in a proxy.
	 */
	public ServiceInterface queryLocalInterface(String descriptor) {
		return descriptor != null && descriptor.equals(this.descriptor) ? owner : null;
	}

	public String getInterfaceDescriptor() {
		return descriptor;
	}

	public boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (data != null) {
			data.setDataPosition(0);
		}
		boolean handled = onTransact(code, data, reply, flags);
		if (reply != null) {
			reply.setDataPosition(0);
		}
		return handled;
	}

	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code == IBinder.INTERFACE_TRANSACTION && reply != null) {
			reply.writeString(descriptor);
			return true;
		}
		return false;
	}

	public boolean isBinderAlive() {
		return true;
	}

	/** Releases the binder; a served object may close what it serves. */
	public void close() throws RemoteException {
	}

	/** Writes b into p as the name it is served under, for the other side to find. */
	public static void writeStrongBinder(Parcel p, Binder b) {
		p.writeString(b == null ? null : ServiceManager.getDefault().keyOf(b));
	}

	public static Binder readStrongBinder(Parcel p) {
		String name = p.readString();
		return name == null ? null : ServiceManager.getDefault().find(name);
	}
}
