/*
 * Extends ProgressCallbacks with the input stream, and its byte length, that UploadHelper passes
 * to DropboxManager.upload. The stream source defaults to returning null and the length to
 * returning 0, so a caller that sets neither passes a null stream of length 0.
 */
package fennevio.apps.undelete.util;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class StreamUploadCallbacks extends ProgressCallbacks
{
	@NotNull
	private Function0<? extends InputStream> streamProvider = NullStreamProvider.INSTANCE;

	@NotNull
	private Function0<Long> lengthProvider;

	public StreamUploadCallbacks()
	{
		DefaultProgressListener progressListener = DefaultProgressListener.INSTANCE;
		lengthProvider = DefaultLengthProvider.INSTANCE;
	}

	public final void setStreamProvider( @NotNull Function0<? extends InputStream> block )
	{
		Intrinsics.checkNotNullParameter( block, "block" );
		streamProvider = block;
	}

	@NotNull
	public final Function0<InputStream> getStreamProvider()
	{
		return (Function0<InputStream>) streamProvider;
	}

	@NotNull
	public final Function0<Long> getLengthProvider()
	{
		return lengthProvider;
	}

	public final void setLengthProvider( @NotNull Function0<Long> block )
	{
		Intrinsics.checkNotNullParameter( block, "block" );
		lengthProvider = block;
	}
}
