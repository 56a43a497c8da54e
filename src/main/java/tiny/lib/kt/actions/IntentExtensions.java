/*
 * Builds Intents for a Context class and wraps Intents as service or activity PendingIntents. Each
 * overload with a trailing mask int and an unused Object is a default-argument entry point. Every
 * set bit replaces one argument with its default, and then the full overload runs. Every
 * PendingIntent's flags pass through immutableUnlessMutable before reaching the framework.
 */
package tiny.lib.kt.actions;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.context.AppContext;
import tiny.lib.misc.utils.IntentUtils;

public final class IntentExtensions {

	static public Intent asIntent(Class cls, String action, int i, Object o){
		// Bit 1 drops the given action, so the Intent gets a null action.
		if ((i & 1) != 0){
			action = null;
		}

		return IntentExtensions.asIntent(cls, action);
	}

	@NotNull
	static public final <T extends Context> Intent asIntent(@NotNull Class<T> Class, @Nullable String action) {
		Intrinsics.checkNotNullParameter(Class, "$this$asIntent");
		// IntentUtils builds the Intent for the class, and setAction returns that same Intent for
		// the null check to guard.
		Intent  intent = IntentUtils.createIntent(Class).setAction(action);
		Intrinsics.checkNotNullExpressionValue(intent, "IntentUtils.getIntent(this).setAction(action)");
		return intent;
	}

	static public PendingIntent asPendingService(Intent intent, int requestCode, int flags, Context ctx, int i, Object unused) {
		// Mask bits: 1 resets requestCode to 0, 2 sets the fixed default flags, and 4 takes the
		// context from AppContext. For example, mask 5 keeps the given flags but replaces
		// requestCode and ctx, so the ctx passed in is ignored.
		if ((i & 1) != 0){
			requestCode = 0;
		}

		if ((i & 2) != 0){
			flags = 134217728;
		}

		if ((i & 4) != 0){
			Context context = AppContext.getContext();
			Intrinsics.checkNotNullExpressionValue(context, "BaseStaticContext.getContext()");
			ctx = context;
		}

		return  IntentExtensions.asPendingService(intent, requestCode, flags, ctx);
	}

	@NotNull
	static public final PendingIntent asPendingService(@NotNull Intent $this$asPendingService,
										int requestCode, int flags, @NotNull Context ctx) {
		Intrinsics.checkNotNullParameter($this$asPendingService, "$this$asPendingService");
		Intrinsics.checkNotNullParameter(ctx, "ctx");
		PendingIntent pendingIntent =
					PendingIntent.getService(ctx, requestCode, $this$asPendingService, immutableUnlessMutable(flags));
		// Throws if the framework returns null, so callers never receive null.
		Intrinsics.checkNotNull(pendingIntent);
		return pendingIntent;
	}

	static public PendingIntent asPendingActivity(Intent intent, int requestCode, int flags,
										Context ctx, int mask, Object unused) {
		// Uses the same bit layout as the mask variant of asPendingService.
		if ((mask & 1) != 0){
			requestCode = 0;
		}

		if ((mask & 2) != 0){
			flags = 134217728;
		}

		if ((mask & 4) != 0){
			Context context = AppContext.getContext();
			Intrinsics.checkNotNullExpressionValue(context, "BaseStaticContext.getContext()");
			ctx = context;
		}

		return  IntentExtensions.asPendingActivity(intent,
								requestCode, flags, ctx);
	}

	@NotNull
	static public final PendingIntent asPendingActivity(@NotNull Intent $this$asPendingActivity,
										int requestCode, int flags, @NotNull Context ctx) {
		Intrinsics.checkNotNullParameter($this$asPendingActivity, "$this$asPendingActivity");
		Intrinsics.checkNotNullParameter(ctx, "ctx");
		PendingIntent pendingIntent =
						PendingIntent.getActivity(ctx, requestCode, $this$asPendingActivity, immutableUnlessMutable(flags));
		// As with the service variant, a null from the framework throws here rather than reaching
		// the caller.
		Intrinsics.checkNotNull(pendingIntent);
		return pendingIntent;
	}

	/** From Android 12 on, a PendingIntent must say whether it is mutable; unless asked, it is not. */
	static private int immutableUnlessMutable(int flags) {
		return (flags & PendingIntent.FLAG_MUTABLE) != 0 ? flags : flags | PendingIntent.FLAG_IMMUTABLE;
	}
}
