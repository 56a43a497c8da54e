/*
 * A shared do-nothing Kotlin no-argument function returning Unit; ProgressCallbacks uses it as its
 * default cancel callback.
 */
package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoopCompletion extends Lambda<Unit> implements Function0<Unit>
{
	public static final NoopCompletion INSTANCE = new NoopCompletion();

	public final void invokeVoid()
	{
	}

	@Override
	public Unit invoke()
	{
		invokeVoid();
		return Unit.INSTANCE;
	}

	NoopCompletion()
	{
		super( 0 );
	}
}
