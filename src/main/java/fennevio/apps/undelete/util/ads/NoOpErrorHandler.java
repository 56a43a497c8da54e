/*
 * An error callback that discards the throwable; start passes it so that an error from the start
 * stream is dropped instead of surfacing as an unhandled error.
 */
package fennevio.apps.undelete.util.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class NoOpErrorHandler extends Lambda implements Function1 {

    public static final NoOpErrorHandler INSTANCE = new NoOpErrorHandler();

    @Override
    public Object invoke(Object o) {
        ignoreError((Throwable) o);
        return Unit.INSTANCE;
    }

    NoOpErrorHandler() {
        super(1);
    }

    public final void ignoreError(@NotNull Throwable it) {
    }
}
