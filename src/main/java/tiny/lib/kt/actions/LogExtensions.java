/*
 * Logging helpers built on TinyLogger. The Self variants take the tag from the receiver's simple
 * class name and return early when that level's enabled flag is off. logWarn and logError pass the
 * message as the sole argument of a "%s" format and attach the throwable only when one is given.
 * The mask overloads are default-argument entry points in which bit 2 drops the error.
 */
package tiny.lib.kt.actions;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.TinyLogger;

public final class LogExtensions {

	static public void logDebugSelf(Object self, Object message, Throwable error, int mask, Object unused) {
		// Bit 2 stands for the error argument. The message is kept as given.
		if ((mask & 2) != 0){
			error = null;
		}

		LogExtensions.logDebugSelf(self, message, error);
	}

	static public final void logDebugSelf(@NotNull Object self, @Nullable Object message, @Nullable Throwable error) {
		Intrinsics.checkNotNullParameter(self, "$this$LogD");
		if (TinyLogger.debugEnabled) {
			// The tag is computed only after the level check, so a disabled level costs no
			// reflection.
			String tag = self.getClass().getSimpleName();
			Intrinsics.checkNotNullExpressionValue(tag, "this::class.java.simpleName");
			LogExtensions.logDebug(tag, message, error);
		}
	}

	static public final void logDebug(@NotNull String tag, @Nullable Object message, @Nullable Throwable error) {
		Intrinsics.checkNotNullParameter(tag, "tag");
		// nothing is written here; only the argument array is built
		if (error != null) {
			(new Object[1])[0] = message;
		} else {
			(new Object[1])[0] = message;
		}
	}

	static public void logWarnSelf(Object self, Object message, Throwable error, int mask, Object unused) {
		// Bit 2 again drops the error. Any other bits are ignored.
		if ((mask & 2) != 0){
			error = null;
		}

		LogExtensions.logWarnSelf(self, message, error);
	}

	static public final void logWarnSelf(@NotNull Object self, @Nullable Object message, @Nullable Throwable error) {
		Intrinsics.checkNotNullParameter(self, "$this$LogW");
		if (TinyLogger.warnEnabled) {
			String tag = self.getClass().getSimpleName();
			Intrinsics.checkNotNullExpressionValue(tag, "this::class.java.simpleName");
			LogExtensions.logWarn(tag, message, error);
		}
	}

	static public final void logWarn(@NotNull String tag, @Nullable Object message, @Nullable Throwable error) {
		Intrinsics.checkNotNullParameter(tag, "tag");
		// The throwable is passed before the format arguments, and the message becomes the single
		// %s argument.
		if (error != null) {
			TinyLogger.warn(tag, "%s", error, new Object[]{message});
		} else {
			TinyLogger.warn(tag, "%s", new Object[]{message});
		}
	}

	static public final void logErrorSelf(@NotNull Object self, @Nullable Object message, @Nullable Throwable error) {
		Intrinsics.checkNotNullParameter(self, "$this$LogE");
		// Unlike warn, error has no mask overload here, so callers pass the error explicitly, null
		// included.
		if (TinyLogger.errorEnabled) {
			String tag = self.getClass().getSimpleName();
			Intrinsics.checkNotNullExpressionValue(tag, "this::class.java.simpleName");
			LogExtensions.logError(tag, message, error);
		}

	}

	static public final void logError(@NotNull String tag, @Nullable Object message, @Nullable Throwable error) {
		Intrinsics.checkNotNullParameter(tag, "tag");
		// Same split as logWarn: the throwable is attached only when one is present.
		if (error != null) {
			TinyLogger.error(tag, "%s", error, new Object[]{message});
		} else {
			TinyLogger.error(tag, "%s", new Object[]{message});
		}

	}
}
