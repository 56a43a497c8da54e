/*
 * Used by getAdSingle's reduce chain; it ignores the error and returns the next presenter's state
 * stream, so states continue from that presenter after the previous one fails.
 */
package fennevio.apps.undelete.util.ads;

import fennevio.apps.undelete.util.ads.core.AdsProvider;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

public final class PresenterFallback implements Function<Throwable, Observable<AdsProvider.ProviderState>> {
    final Observable<AdsProvider.ProviderState> fallback;

    PresenterFallback(Observable<AdsProvider.ProviderState> fallback) {
        this.fallback = fallback;
    }

    @Override
    @NotNull
    public Observable<AdsProvider.ProviderState> apply(@NotNull Throwable t) {
        return fallback;
    }
}
