/*
 * An error-to-source function that ignores the error and returns the stored completable, so in the
 * banner chain a failed presenter hands over to the next one.
 */
package fennevio.apps.undelete.util.ads;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class BannerFallback<T, R> implements Function<Throwable, CompletableSource> {

    final Completable fallback;

    BannerFallback(Completable fallback) {
        this.fallback = fallback;
    }

    @Override
    public final CompletableSource apply(@NotNull Throwable it) {
        return fallback;
    }
}
