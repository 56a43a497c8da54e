/*
 * A raw-typed Kotlin no-argument function that always returns null; StreamUploadCallbacks uses it
 * as its default stream source, so there is no stream until one is set.
 */
package fennevio.apps.undelete.util;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullStreamProvider extends Lambda implements Function0
{
	public static final NullStreamProvider INSTANCE = new NullStreamProvider();

	@Override
	@Nullable
	public final Void invoke()
	{
		return null;
	}

	NullStreamProvider()
	{
		super( 0 );
	}
}
