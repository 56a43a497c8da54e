/*
 * Extends DriveTransferCallbacks with a stream source and with start and error callbacks, each
 * holding a do-nothing default until a caller replaces it. The default stream source returns null,
 * so code that reads the stream must handle a missing one.
 */
package fennevio.apps.undelete.util;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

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
		// The cast only narrows the stored wildcard type; the same function object is returned.
		return (Function0<InputStream>) streamProvider;
	}

	/** Called when the upload starts. */
	@NotNull
	private Function0<Unit> onStart = NoopRunnable.INSTANCE;

	/** Called with the error code of a failed upload. */
	@NotNull
	private Function1<? super Integer, Unit> onError = NoopIntHandler.INSTANCE;

	@NotNull
	public final Function0<Unit> getOnStart()
	{
		return onStart;
	}

	/**
	 * Unlike setStreamProvider, this setter and setOnError do not reject null.
	 */
	public final void setOnStart( @NotNull Function0<Unit> block )
	{
		onStart = block;
	}

	@NotNull
	public final Function1<Integer, Unit> getOnError()
	{
		return (Function1<Integer, Unit>) onError;
	}

	public final void setOnError( @NotNull Function1<? super Integer, Unit> block )
	{
		onError = block;
	}
}
