/*
 * Starts a support action mode on an activity and configures its callback with a builder block.
 */
package tiny.lib.kt.actions;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActionModeExtensions {

	@Nullable
	static public final ActionMode startActionMode(@NotNull AppCompatActivity startSupportActionMode,
										@NotNull Function1<? super ActionModeBuilder, Unit> mode) {
		Intrinsics.checkNotNullParameter(startSupportActionMode, "$this$startSupportActionMode");
		Intrinsics.checkNotNullParameter(mode, "mode");
		// The block runs inside the ActionModeBuilder constructor, before the mode starts. The
		// result is null when the framework starts no mode, for instance when the create handler
		// returns false.
		return startSupportActionMode.startSupportActionMode(new ActionModeBuilder(mode));
	}

}
