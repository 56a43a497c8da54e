/*
 * Completable source that asks Appodeal to cache interstitials and finishes with the first outcome
 * reported. It completes when an interstitial loads, and fails when loading fails, the ad expires
 * or showing fails. Callbacks are registered before the cache call, so an early load event still
 * reaches this emitter.
 */
package fennevio.apps.undelete.util.ads.appodeal;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

import fennevio.apps.undelete.util.ads.core.AdsProviderException;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import org.jetbrains.annotations.NotNull;

final class CacheInterstitialAction implements CompletableOnSubscribe {
    final Activity ctx;

    CacheInterstitialAction(Activity ctx) {
        this.ctx = ctx;
    }

    @Override
    public final void subscribe(@NotNull final CompletableEmitter s) {
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialFailedToLoad() {
                AdsProviderException error = new AdsProviderException("Ads failed to load");
                // After the first terminal event the emitter reports disposed, so a later
                // callback, such as expiry following a load, is dropped here.
                if (!s.isDisposed()) {
                    s.onError(error);
                }
            }

            @Override
            public void onInterstitialExpired() {
                AdsProviderException error = new AdsProviderException("Ads expired");
                if (!s.isDisposed()) {
                    s.onError(error);
                }
            }

            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
                // Completes whatever isPrecache holds, so any load ends the run.
                if (!s.isDisposed()) {
                    s.onComplete();
                }
            }

            @Override
            public void onInterstitialShowFailed() {
                AdsProviderException error = new AdsProviderException("Ads failed to show");
                if (!s.isDisposed()) {
                    s.onError(error);
                }
            }

            // Clicks, closes and shows leave the run's outcome as it is.
            @Override
            public void onInterstitialClicked() {
            }

            @Override
            public void onInterstitialClosed() {
            }

            @Override
            public void onInterstitialShown() {
            }
        });
        Appodeal.cache(ctx, 7);
    }
}
