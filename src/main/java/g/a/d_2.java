package g.a;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the current {@link b} in a thread local.
 */
final class d_2 extends b.g_2
{
	private static final Logger a = Logger.getLogger( d_2.class.getName());
	/**
	 * Holds one value per thread. Null stands for b.h, so b.h itself is never stored.
	 */
	static final ThreadLocal<b> b_3 = new ThreadLocal<b>();

	@Override
	public b a()
	{
		b current = b_3.get();
		return current == null ? b.h : current;
	}

	@Override
	public void a( b toDetach, b toRestore )
	{
		// A mismatch means attach and detach calls were not paired. It is logged with a stack
		// trace, and toRestore is still set.
		if ( a() != toDetach )
		{
			// Log an error, but proceed anyway.
			a.log( Level.SEVERE, "Context was not attached when detaching", new Throwable().fillInStackTrace());
		}

		if ( toRestore != b.h )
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
	public b b( b toAttach )
	{
		// Returns the previous value so the caller can later pass it as toRestore.
		b current = a();
		b_3.set( toAttach );
		return current;
	}
}
