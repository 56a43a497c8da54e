/*
 * A shared two-argument Kotlin function that ignores both long values and returns Unit.
 */
package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class DefaultProgressListener extends Lambda<Unit> implements Function2<Long, Long, Unit>
{
	public static final DefaultProgressListener INSTANCE = new DefaultProgressListener();

	public final void onUpdate( long $noName_0, long $noName_1 )
	{
	}

	@Override
	public Unit invoke( Long l1, Long l2 )
	{
		// Both arguments are unboxed first, so a null Long throws before onUpdate runs.
		onUpdate( l1.longValue(), l2.longValue() );
		return Unit.INSTANCE;
	}

	DefaultProgressListener()
	{
		super( 2 );
	}
}
