/*
 * Adapts the Appodeal SDK to the AdsProvider interface, and each returned Completable or
 * Observable wraps one action class from this package. onStart begins an interstitial caching run
 * off the calling thread and stores its replayable result. createOverlay shows a ready
 * interstitial at once, or waits on that stored run and then shows only if an ad is loaded.
 * Banners come from createView and rewarded video progress from observeState, while the lifecycle
 * hooks defer to interface defaults or do nothing.
 */
package fennevio.apps.undelete.util.ads.appodeal;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;

import fennevio.apps.undelete.util.ads.core.AdsProvider;
import fennevio.apps.undelete.util.ads.core.AdsProviderException;
import fennevio.apps.undelete.util.ads.core.AdsProviderFactory;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.rxkotlin.SubscribersKt;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppodealAds implements AdsProvider {

    /**
     * Package-visible so the callback classes in this package log under this class's name.
     */
    static final Logger log = LoggerFactory.getLogger(AppodealAds.class);

    /**
     * Null until the first onStart, and replaced by each later onStart, so createOverlay always
     * waits on the latest run.
     */
    private Completable initialization;

    @NotNull
    private final AdsProviderFactory provider;

    public AppodealAds(@NotNull AdsProviderFactory provider) {
        this.provider = provider;
    }

    @Override
    @NotNull
    public AdsProviderFactory getFactory() {
        return provider;
    }

    @Override
    @NotNull
    public Completable createOverlay(@NotNull Activity activity) {
        // Takes the path that needs no waiting: the check uses the same type value 3 that
        // ShowInterstitialAction and ShowIfLoadedAction pass to show.
        if (Appodeal.isLoaded(3)) {
            return Completable.create(new ShowInterstitialAction(activity));
        }
        // The field is read once so the null check and the chaining below see the same value. It
        // is only ever set by onStart.
        Completable initialization = this.initialization;
        if (initialization != null) {
            return initialization.andThen(new ShowIfLoadedAction(activity));
        }
        // Before onStart has started a caching run there is nothing to wait for, so the overlay
        // fails instead of hanging.
        return Completable.error(new AdsProviderException("Ads not initialized"));
    }

    @Override
    public void onPause(@NotNull Activity activity) {
        AdsProvider.AdsProviderDefaults.onPause(this, activity);
    }

    @Override
    public void onResume(@NotNull Activity activity) {
        AdsProvider.AdsProviderDefaults.onResume(this, activity);
    }

    @Override
    public void onStart(@NotNull Activity activity) {
        // cache() runs the load once and replays its completion or error to every later
        // subscriber, so repeated createOverlay calls share one Appodeal.cache call rather than
        // each starting another.
        Completable completable = Completable
                .create(new CacheInterstitialAction(activity))
                .subscribeOn(Schedulers.io())
                .cache();
        // Subscribing here starts the load eagerly; the error is only logged, but createOverlay
        // callers still receive it replayed through the cached completable.
        SubscribersKt.subscribeBy(completable, InitErrorHandler.INSTANCE, NoOpAction.INSTANCE);
        initialization = completable;
    }

    @Override
    @NotNull
    public Observable<AdsProvider.ProviderState> observeState(@NotNull Activity activity) {
        return Observable.create(new RewardedVideoSubscriber(activity));
    }

    @Override
    @NotNull
    public Completable createView(@NotNull Activity activity, @NotNull ViewGroup parent) {
        return Completable.create(new ShowBannerAction(activity, parent));
    }

    @Override
    public void onSaveInstanceState(@NotNull Activity activity, @NotNull Bundle bundle) {
    }

    @Override
    public void onRestoreInstanceState(@NotNull Activity activity, @NotNull Bundle bundle) {
    }
}
