package fennevio.apps.undelete.util.ads;

import g.c.Completable;
import g.c.CompletableSource;
import g.c.d0.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Ignores the error and switches to the next presenter's completable. The last presenter's error
 * reaches the subscriber.
 */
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
