/*
 * Stateless Kotlin lambda of arity two that serves as the default click handler. It reports every
 * action item click as handled by returning true.
 */
package tiny.lib.kt.actions;

import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ActionItemClickedDefault extends Lambda implements Function2 {

	/**
	 * Shared singleton that the builder keeps until a caller sets its own click handler.
	 */
	public static final ActionItemClickedDefault INSTANCE = new ActionItemClickedDefault();

	public final boolean handleActionItemClicked(@NotNull ActionMode mode, @NotNull MenuItem item) {
		Intrinsics.checkNotNullParameter(mode, "<anonymous parameter 0>");
		Intrinsics.checkNotNullParameter(item, "<anonymous parameter 1>");
		return true;
	}

	ActionItemClickedDefault() {
		super(2);
	}

	@Override
	public Object invoke(Object mode, Object item) {
		// The arguments are cast, so anything other than an ActionMode and a MenuItem throws
		// ClassCastException. The result is boxed to meet the Function2 contract.
		return Boolean.valueOf(handleActionItemClicked((ActionMode)mode, (MenuItem)item));
	}
}
