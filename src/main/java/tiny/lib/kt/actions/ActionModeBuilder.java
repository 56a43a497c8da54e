/*
 * Adapts Kotlin functions to ActionMode.Callback. Each callback checks its arguments and forwards
 * them to one stored handler. The constructor first installs the default handlers and then runs
 * the init block on this builder. Setters called inside init therefore replace the defaults, and
 * any callback left unset keeps its default. With the defaults, create and prepare return true,
 * clicks count as handled, and destroy does nothing.
 */
package tiny.lib.kt.actions;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ActionModeBuilder implements ActionMode.Callback {

	/**
	 * The handlers are never null: the constructor fills all four, and each setter rejects null.
	 */
	private Function2<? super ActionMode, ? super MenuItem, Boolean> actionItemHandler;
	private Function2<? super ActionMode, ? super Menu, Boolean> createHandler;
	private Function1<? super ActionMode, Unit> destroyHandler;
	private Function2<? super ActionMode, ? super Menu, Boolean> prepareHandler;

	public ActionModeBuilder(@NotNull Function1<? super ActionModeBuilder, Unit> init) {
		Intrinsics.checkNotNullParameter(init, "init");
		this.actionItemHandler = ActionItemClickedDefault.INSTANCE;
		this.createHandler = CreateDefault.INSTANCE;
		this.destroyHandler = DestroyDefault.INSTANCE;
		this.prepareHandler = PrepareDefault.INSTANCE;
		// This runs last. Moving it before the default assignments would let the defaults
		// overwrite whatever init set.
		init.invoke(this);
	}

	public final void setActionItemHandler(@NotNull Function2<? super ActionMode, ? super MenuItem, Boolean> block) {
		Intrinsics.checkNotNullParameter(block, "block");
		this.actionItemHandler = block;
	}

	public final void setCreateHandler(@NotNull Function2<? super ActionMode, ? super Menu, Boolean> block) {
		Intrinsics.checkNotNullParameter(block, "block");
		this.createHandler = block;
	}

	public final void setPrepareHandler(@NotNull Function2<? super ActionMode, ? super Menu, Boolean> block) {
		Intrinsics.checkNotNullParameter(block, "block");
		this.prepareHandler = block;
	}

	@Override
	public boolean onActionItemClicked(@NotNull ActionMode mode, @NotNull MenuItem item) {
		Intrinsics.checkNotNullParameter(mode, "mode");
		Intrinsics.checkNotNullParameter(item, "item");
		// booleanValue is called on the handler's result, so a handler that returns null throws
		// NullPointerException here. The same rule holds for the create and prepare handlers.
		return this.actionItemHandler.invoke(mode, item).booleanValue();
	}

	@Override
	public boolean onCreateActionMode(@NotNull ActionMode mode, @NotNull Menu menu) {
		Intrinsics.checkNotNullParameter(mode, "mode");
		Intrinsics.checkNotNullParameter(menu, "menu");
		// Returning false makes the framework abort the action mode before it is shown.
		return this.createHandler.invoke(mode, menu).booleanValue();
	}

	@Override
	public void onDestroyActionMode(@NotNull ActionMode mode) {
		Intrinsics.checkNotNullParameter(mode, "mode");
		this.destroyHandler.invoke(mode);
	}

	@Override
	public boolean onPrepareActionMode(@NotNull ActionMode mode, @NotNull Menu menu) {
		Intrinsics.checkNotNullParameter(mode, "mode");
		Intrinsics.checkNotNullParameter(menu, "menu");
		return this.prepareHandler.invoke(mode, menu).booleanValue();
	}

	public final void setDestroyHandler(@NotNull Function1<? super ActionMode, Unit> block) {
		Intrinsics.checkNotNullParameter(block, "block");
		this.destroyHandler = block;
	}

}
