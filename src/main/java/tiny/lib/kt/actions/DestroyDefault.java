/*
 * Stateless Kotlin lambda of arity one that serves as the default destroy handler. It checks its
 * argument and does nothing else.
 */
package tiny.lib.kt.actions;

import androidx.appcompat.view.ActionMode;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class DestroyDefault extends Lambda implements Function1 {

	static public final DestroyDefault INSTANCE = new DestroyDefault();

	public final void handleDestroy(@NotNull ActionMode it) {
		Intrinsics.checkNotNullParameter(it, "it");
	}

	DestroyDefault() {
		super(1);
	}

	@Override
	public Object invoke(Object mode) {
		handleDestroy((ActionMode)mode);
		// Function1 needs an object result, so Unit is returned in place of void.
		return Unit.INSTANCE;
	}
}
