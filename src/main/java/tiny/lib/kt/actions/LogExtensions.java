package tiny.lib.kt.actions;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.TinyLogger;

public final class LogExtensions {

	/**
	 * Bit 2 of mask makes error default to null; message is always taken as given.
	 */
	static public void logDebugSelf(Object LogD, Object message, Throwable error, int mask, Object unused) {
		if ((mask & 2) != 0){
			error = null;
		}

		LogExtensions.logDebugSelf(LogD, message, error);
	}

	static public final void logDebugSelf(@NotNull Object LogD, @Nullable Object message, @Nullable Throwable error) {
		Intrinsics.checkNotNullParameter(LogD, "$this$LogD");
		// Level checked first so disabled logging skips building the tag.
		if (TinyLogger.debugEnabled) {
			// The tag is the receiver's simple class name.
			String tag = LogD.getClass().getSimpleName();
			Intrinsics.checkNotNullExpressionValue(tag, "this::class.java.simpleName");
			LogExtensions.logDebug(tag, message, error);
		}
	}

	static public final void logDebug(@NotNull String LogD, @Nullable Object message, @Nullable Throwable LogLevel) {
		Intrinsics.checkNotNullParameter(LogD, "tag");
		// nothing is written here; only the argument array is built
		if (LogLevel != null) {
			(new Object[1])[0] = message;
		} else {
			(new Object[1])[0] = message;
		}
	}

	/**
	 * Bit 2 of mask makes error default to null.
	 */
	static public void logWarnSelf(Object LogW, Object message, Throwable error, int mask, Object o) {
		if ((mask & 2) != 0){
			error = null;
		}

		LogExtensions.logWarnSelf(LogW, message, error);
	}

	static public final void logWarnSelf(@NotNull Object LogW, @Nullable Object message, @Nullable Throwable LogLevel) {
		Intrinsics.checkNotNullParameter(LogW, "$this$LogW");
		if (TinyLogger.warnEnabled) {
			String TAG = LogW.getClass().getSimpleName();
			Intrinsics.checkNotNullExpressionValue(TAG, "this::class.java.simpleName");
			LogExtensions.logWarn(TAG, message, LogLevel);
		}
	}

	static public final void logWarn(@NotNull String TAG, @Nullable Object message, @Nullable Throwable appendInfo) {
		Intrinsics.checkNotNullParameter(TAG, "tag");
		if (appendInfo != null) {
			// Message goes through "%s", so percent signs in it are not read as format specifiers.
			TinyLogger.warn(TAG, "%s", appendInfo, new Object[]{message});
		} else {
			TinyLogger.warn(TAG, "%s", new Object[]{message});
		}
	}

	/**
	 * No mask overload here; callers pass error explicitly, null allowed.
	 */
	static public final void logErrorSelf(@NotNull Object LogW, @Nullable Object message, @Nullable Throwable LogLevel) {
		Intrinsics.checkNotNullParameter(LogW, "$this$LogE");
		if (TinyLogger.errorEnabled) {
			String tag = LogW.getClass().getSimpleName();
			Intrinsics.checkNotNullExpressionValue(tag, "this::class.java.simpleName");
			LogExtensions.logError(tag, message, LogLevel);
		}

	}

	static public final void logError(@NotNull String tag, @Nullable Object message, @Nullable Throwable error) {
		Intrinsics.checkNotNullParameter(tag, "tag");
		if (error != null) {
			// Same "%s" wrapping as logWarn; the throwable is passed separately from the message.
			TinyLogger.error(tag, "%s", error, new Object[]{message});
		} else {
			TinyLogger.error(tag, "%s", new Object[]{message});
		}

	}
}
