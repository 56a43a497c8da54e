/*
 * Holds three replaceable callbacks for a task: completion, cancel, and an integer value, which
 * UploadHelper uses to pass error codes. Each starts as a shared no-op and each setter rejects
 * null, so the getters never return null.
 */
package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public class ProgressCallbacks
{
	@NotNull
	private Function0<Unit> onComplete = NoopCallback.INSTANCE;
	@NotNull
	private Function0<Unit> onCancel = NoopCompletion.INSTANCE;
	@NotNull
	private Function1<Integer, Unit> onProgress = NoopIntCallback.INSTANCE;

	@NotNull
	public final Function1<Integer, Unit> getOnProgress()
	{
		return onProgress;
	}

	@NotNull
	public final Function0<Unit> getOnComplete()
	{
		return onComplete;
	}

	@NotNull
	public final Function0<Unit> getOnCancel()
	{
		return onCancel;
	}

	public final void setOnProgress( @NotNull Function1<? super Integer, Unit> block )
	{
		Intrinsics.checkNotNullParameter( block, "block" );
		// The cast stores a function that accepts any supertype of Integer as Function1<Integer,
		// Unit>; it is still the same object.
		onProgress = (Function1<Integer, Unit>) block;
	}

	public final void setOnCancel( @NotNull Function0<Unit> block )
	{
		Intrinsics.checkNotNullParameter( block, "block" );
		onCancel = block;
	}

	public final void setOnComplete( @NotNull Function0<Unit> block )
	{
		Intrinsics.checkNotNullParameter( block, "block" );
		onComplete = block;
	}
}
