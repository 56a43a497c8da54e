/*
 * The same null-returning function as NullStreamProvider; it is DriveStreamCallbacks' default
 * stream source, so that stream is null until replaced.
 */
package fennevio.apps.undelete.util;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullStreamSupplier extends Lambda implements Function0
{
	public static final NullStreamSupplier INSTANCE = new NullStreamSupplier();

	@Override
	@Nullable
	public final Void invoke()
	{
		return null;
	}

	NullStreamSupplier()
	{
		super( 0 );
	}
}
