/*
 * A shared one-argument Kotlin function that takes a Drive file and does nothing with it;
 * DriveTransferCallbacks uses it as its default file callback.
 */
package fennevio.apps.undelete.util;

import com.google.api.services.drive.model.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class NoopFileHandler extends Lambda<Unit> implements Function1<File, Unit>
{
	public static final NoopFileHandler INSTANCE = new NoopFileHandler();

	public final void accept( @NotNull File it )
	{
		// The null check is the only work done here, so calling it with null throws.
		Intrinsics.checkNotNullParameter( it, "it" );
	}

	@Override
	public Unit invoke( File file )
	{
		accept( file );
		return Unit.INSTANCE;
	}

	NoopFileHandler()
	{
		super( 1 );
	}
}
