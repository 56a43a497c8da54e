/*
 * Stateless Kotlin lambda of arity two that serves as the default prepare handler. It returns true
 * each time the mode is prepared.
 */
package tiny.lib.kt.actions;

import android.view.Menu;

import androidx.appcompat.view.ActionMode;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class PrepareDefault extends Lambda implements Function2 {

	/**
	 * Shared singleton that the builder keeps until a caller sets its own prepare handler.
	 */
	static public final PrepareDefault INSTANCE = new PrepareDefault();

	public final boolean handlePrepare(@NotNull ActionMode mode, @NotNull Menu menu) {
		Intrinsics.checkNotNullParameter(mode, "<anonymous parameter 0>");
		Intrinsics.checkNotNullParameter(menu, "<anonymous parameter 1>");
		return true;
	}

	PrepareDefault() {
		super(2);
	}

	@Override
	public Object invoke(Object mode, Object menu) {
		// The arguments are cast, so wrong types throw ClassCastException. The boolean is boxed
		// for the Function2 contract.
		return Boolean.valueOf(handlePrepare((ActionMode)mode, (Menu)menu));
	}
}
