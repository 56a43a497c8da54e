/*
 * Returns a stream length of zero as a Kotlin no-argument function; StreamUploadCallbacks uses the
 * shared INSTANCE as its default length provider.
 */
package fennevio.apps.undelete.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DefaultLengthProvider extends Lambda<Long> implements Function0<Long>
{
	public static final DefaultLengthProvider INSTANCE = new DefaultLengthProvider();

	public final long invokeLong()
	{
		return 0L;
	}

	@Override
	public Long invoke()
	{
		return Long.valueOf( invokeLong() );
	}

	DefaultLengthProvider()
	{
		super( 0 );
	}
}
