package app.service.binder;

/**
 * An interface served through a Binder, local or over the socket transport.
 */
public interface ServiceInterface {

	Binder asBinder();
}
