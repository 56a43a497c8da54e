package fennevio.apps.undelete.util;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adds a stream supplier. Until one is set it yields null, so readers must allow a null stream.
 */
public final class DriveStreamCallbacks extends DriveTransferCallbacks
{
	@NotNull
	private Function0<? extends InputStream> streamProvider = NullStreamSupplier.INSTANCE;

	public final void setStreamProvider(
			@NotNull
					Function0<? extends InputStream> block )
	{
		Intrinsics.checkNotNullParameter( block, "block" );
		streamProvider = block;
	}

	@NotNull
	public final Function0<InputStream> getStreamProvider()
	{
		return (Function0<InputStream>) streamProvider;
	}
}
