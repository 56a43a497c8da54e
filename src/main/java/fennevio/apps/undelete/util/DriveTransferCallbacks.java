/*
 * Holds three replaceable callbacks for a Drive transfer: completion, a chosen Drive file, and an
 * integer value. Each starts as a shared no-op and each setter rejects null, so the getters never
 * return null.
 */
package fennevio.apps.undelete.util;

import com.google.api.services.drive.model.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public class DriveTransferCallbacks
{
	@NotNull
	private Function0<Unit> onComplete = NoopRunnable.INSTANCE;

	@NotNull
	private Function1<? super File, Unit> onFileSelected = NoopFileHandler.INSTANCE;

	@NotNull
	private Function1<? super Integer, Unit> onProgress = NoopIntHandler.INSTANCE;

	@NotNull
	public final Function1<Integer, Unit> getOnProgress()
	{
		// The getters cast the stored wildcard types to exact ones and return the same objects.
		return (Function1<Integer, Unit>) onProgress;
	}

	@NotNull
	public final Function0<Unit> getOnComplete()
	{
		return onComplete;
	}

	@NotNull
	public final Function1<File, Unit> getOnFileSelected()
	{
		return (Function1<File, Unit>) onFileSelected;
	}

	public final void setOnProgress( @NotNull Function1<? super Integer, Unit> block )
	{
		Intrinsics.checkNotNullParameter( block, "block" );
		onProgress = block;
	}

	public final void setOnFileSelected( @NotNull Function1<? super File, Unit> block )
	{
		Intrinsics.checkNotNullParameter( block, "block" );
		onFileSelected = block;
	}

	public final void setOnComplete( @NotNull Function0<Unit> block )
	{
		Intrinsics.checkNotNullParameter( block, "block" );
		onComplete = block;
	}
}
