/*
 * A shared do-nothing no-argument function returning Unit; it is the default completion and start
 * callback in the Drive callback classes.
 */
package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoopRunnable extends Lambda<Unit> implements Function0<Unit>
{
	public static final NoopRunnable INSTANCE = new NoopRunnable();

	public final void invokeVoid()
	{
	}

	@Override
	public Unit invoke()
	{
		invokeVoid();
		return Unit.INSTANCE;
	}

	NoopRunnable()
	{
		super( 0 );
	}
}
