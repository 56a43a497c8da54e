/*
 * Stateless Kotlin lambda of arity two that serves as the default create handler. Because it
 * returns true, the action mode goes ahead with the menu unchanged.
 */
package tiny.lib.kt.actions;

import android.view.Menu;

import androidx.appcompat.view.ActionMode;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class CreateDefault extends Lambda implements Function2 {

	/**
	 * Shared singleton that the builder keeps until a caller sets its own create handler.
	 */
	static public final CreateDefault INSTANCE = new CreateDefault();

	public final boolean handleCreate(@NotNull ActionMode mode, @NotNull Menu menu) {
		Intrinsics.checkNotNullParameter(mode, "<anonymous parameter 0>");
		Intrinsics.checkNotNullParameter(menu, "<anonymous parameter 1>");
		return true;
	}

	CreateDefault() {
		super(2);
	}

	@Override
	public Object invoke(Object mode, Object menu) {
		// The arguments are cast, so wrong types throw ClassCastException. The boolean is boxed
		// for the Function2 contract.
		return Boolean.valueOf(handleCreate((ActionMode)mode, (Menu)menu));
	}
}
