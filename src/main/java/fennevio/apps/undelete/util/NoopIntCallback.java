/*
 * A shared one-argument Kotlin function that ignores an integer; ProgressCallbacks uses it as its
 * default progress callback.
 */
package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoopIntCallback extends Lambda<Unit> implements Function1<Integer, Unit>
{
	public static final NoopIntCallback INSTANCE = new NoopIntCallback();

	public final void invoke( int $noName_0 )
	{
	}

	@Override
	public Unit invoke( Integer i )
	{
		// Unboxing means a null Integer throws here.
		invoke( i.intValue() );
		return Unit.INSTANCE;
	}

	NoopIntCallback()
	{
		super( 1 );
	}
}
