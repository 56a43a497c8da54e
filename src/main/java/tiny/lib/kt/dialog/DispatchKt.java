/*
 * Sends a value through a HandlerChannel, so the channel's callback later receives it on that
 * handler's looper thread.
 */
package tiny.lib.kt.dialog;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DispatchKt {
   public static final <T> void dispatch(T value, @NotNull Threads.LooperHandler.HandlerChannel<? super T> dispatcher) {
      Intrinsics.checkNotNullParameter(dispatcher, "dispatcher");
      dispatcher.send(value);
   }
}
