/*
 * Ignores the error and returns the stored overlay completable, so in the reduce chain built by
 * showInterstitial each failure moves on to the next presenter in config order.
 */
package fennevio.apps.undelete.util.ads;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class InterstitialFallback<T, R> implements Function<Throwable, CompletableSource> {

    final Completable fallback;

    InterstitialFallback(Completable fallback) {
        this.fallback = fallback;
    }

    @Override
    public final CompletableSource apply(@NotNull Throwable it) {
        return fallback;
    }
}
