/*
 * Builds the fragment's LooperHandler through the shared Threads helper, passing a null Looper
 * with the default mask so the helper's default applies. The fragment creates it lazily, once, and
 * registers both of its channels on it.
 */
package fennevio.apps.undelete.ui.fragments.images;

import android.os.Looper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import tiny.lib.kt.dialog.ContextHolder;
import tiny.lib.kt.dialog.Threads;

final class HandlerFactory extends Lambda<Threads.LooperHandler> implements Function0<Threads.LooperHandler> {
	public static final HandlerFactory INSTANCE = new HandlerFactory();

	@Override
	@NotNull
	public final Threads.LooperHandler invoke() {
		return Threads.newHandler$default(ContextHolder.instance.getThreads(), (Looper) null, 1, (Object) null);
	}

	HandlerFactory() {
		super(0);
	}
}
