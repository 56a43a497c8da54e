package g.a;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the current {@link io.grpc.Context} in a thread local.
 */
final class d_2 extends io.grpc.Context.Storage
{
	private static final Logger a = Logger.getLogger( d_2.class.getName());
	/**
	 * Holds one value per thread. Null stands for Context.ROOT, so ROOT itself is never stored.
	 */
	static final ThreadLocal<io.grpc.Context> b_3 = new ThreadLocal<io.grpc.Context>();

	@Override
	public io.grpc.Context current()
	{
		io.grpc.Context current = b_3.get();
		return current == null ? io.grpc.Context.ROOT : current;
	}

	@Override
	public void detach( io.grpc.Context toDetach, io.grpc.Context toRestore )
	{
		// A mismatch means attach and detach calls were not paired. It is logged with a stack
		// trace, and toRestore is still set.
		if ( current() != toDetach )
		{
			// Log an error, but proceed anyway.
			a.log( Level.SEVERE, "Context was not attached when detaching", new Throwable().fillInStackTrace());
		}

		if ( toRestore != io.grpc.Context.ROOT )
		{
			b_3.set( toRestore );
		}
		else
		{
			// The root context is stored as null.
			b_3.set( null );
		}
	}

	@Override
	public io.grpc.Context doAttach( io.grpc.Context toAttach )
	{
		// Returns the previous value so the caller can later pass it as toRestore.
		io.grpc.Context current = current();
		b_3.set( toAttach );
		return current;
	}
}
