/*
 * A shared do-nothing integer callback; DriveTransferCallbacks and DriveStreamCallbacks use it as
 * the default progress and error handler.
 */
package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoopIntHandler extends Lambda<Unit> implements Function1<Integer, Unit>
{
	public static final NoopIntHandler INSTANCE = new NoopIntHandler();

	public final void invoke( int $noName_0 )
	{
	}

	@Override
	public Unit invoke( Integer i )
	{
		// Unboxing means a null argument throws here.
		invoke( i.intValue() );
		return Unit.INSTANCE;
	}

	NoopIntHandler()
	{
		super( 1 );
	}
}
