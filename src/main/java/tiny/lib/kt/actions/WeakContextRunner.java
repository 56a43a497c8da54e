/*
 * Runs code against a weakly held context only while that context is alive. execute wraps the
 * block in a zero-argument lambda that checks liveness when it runs, not when it is submitted, and
 * hands it to Threads.instance.submitToMain. The runner holds no strong reference, so it does not
 * keep the context from being collected.
 */
package tiny.lib.kt.actions;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.dialog.Threads;

public final class WeakContextRunner<T> implements ContextHolder<T> {

	@NotNull
	public final Future<Object> execute(@NotNull Function1<? super T, ? extends Object> block) {
		Intrinsics.checkNotNullParameter(block, "block");


		final class ContextCall extends Lambda<Object> implements Function0<Object> {

			@Override
			@Nullable
			public final Object invoke() {
				// If the check fails, the block is skipped and null is returned.
				boolean alive = isContextAlive();
				Object result = null;
				if (alive) {
					T context = getContext().get();
					// The reference is read again after the check and may have been cleared in
					// between, and this test covers that case.
					if (context != null) {
						result = block.invoke(context);
					}
				}
				return result;
			}

			ContextCall() {
				super(0);
			}
		}

		// The block runs on the UI thread, where it may touch the context's views. The future holds
		// its result, or null when it was skipped.
		return Threads.instance.submitToMain(new ContextCall());
	}

	@Override
	@NotNull
	public WeakReference<T> getContext() {
		return this.contextRef;
	}

	public boolean isContextAlive() {
		// Applies the ContextHolder rule: a cleared reference, a finishing Activity or a detached
		// Fragment counts as dead.
		return ContextHolder.ContextHolderDefaults.isContextAlive(this);
	}

	public WeakContextRunner(@NotNull WeakReference<T> ctx) {
		Intrinsics.checkNotNullParameter(ctx, "ctx");
		this.contextRef = ctx;
	}

	@NotNull
	private final WeakReference<T> contextRef;
}
