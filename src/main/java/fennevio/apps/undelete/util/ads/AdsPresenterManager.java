/*
 * Routes activity lifecycle callbacks to a set of named ad presenters and runs three ad flows:
 * reward state, banner and interstitial. Each flow reads the ad configuration and drops it when
 * ads are disabled. It then turns the configured name list into presenters through
 * getSuitablePresenters and chains them so that each one's error hands over to the next, in list
 * order. Lifecycle callbacks go through forEachPresenter, which keeps one presenter's failure from
 * reaching the others. The interstitial flow shares timing with AdsManager: it reads the init and
 * last-shown times and writes the last-shown time when it succeeds.
 */
package fennevio.apps.undelete.util.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ViewGroup;

import androidx.annotation.IdRes;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import fennevio.apps.undelete.util.ads.core.AdsProvider;
import fennevio.apps.undelete.util.ads.core.AdsProviderException;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.rxkotlin.SubscribersKt;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.collections.CollectionsKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
* Управляет presenter'ами рекламы, раздает события
*/
public final class AdsPresenterManager {

    /**
     * Package-visible so the loggers and handlers in this package write to the same logger.
     */
    static final Logger LOG = LoggerFactory.getLogger(AdsPresenterManager.class);

    static {
        new RuntimeException("dummy");
    }


    @NotNull
    private final AdsConfigProvider adsConfigProvider;
    /**
     * Presenters keyed by the names that the configuration lists refer to; lifecycle callbacks
     * walk them in the map's insertion order.
     */
    @NotNull
    private final LinkedHashMap<String, AdsProvider> presenters;
    /**
     * Holds the init time and the last interstitial time, both on the elapsedRealtime clock;
     * showInterstitial reads both and writes the latter.
     */
    @NotNull
    private final AdsManager adsManager;
    /** Whether the wizard found root granted on this device. */
    private volatile boolean rooted;

    public AdsPresenterManager(@NotNull AdsManager adsManager,
                               @NotNull AdsConfigProvider adsConfigProvider,
                               @NotNull Activity activity,
                               @NotNull LinkedHashMap<String, AdsProvider> presenters) {
        this.adsManager = adsManager;
        this.adsConfigProvider = adsConfigProvider;
        this.presenters = presenters;
    }

    /**
     * Every presenter writes into the same bundle, and one presenter throwing does not stop the
     * rest.
     */
    public void onSaveState(@NotNull final Activity activity, @NotNull final Bundle bundle) {
        forEachPresenter(presenters.values(), new PresenterSaveAction(activity, bundle));
    }

    public void setRooted(boolean rooted) {
        this.rooted = rooted;
    }

    /**
     * Calls onStart on each presenter off the caller's thread, because the create block runs on an
     * io-scheduler thread. Any stream error is dropped by NoOpErrorHandler, on top of the
     * per-presenter catch in forEachPresenter.
     */
    public void start(@NotNull final Activity activity) {
        Completable completable = Completable.create((CompletableEmitter it) -> {
                    forEachPresenter(presenters.values(), (AdsProvider presenter) -> {
                        presenter.onStart(activity);
                        return Unit.INSTANCE;
                    });
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation());
        SubscribersKt.subscribeBy(completable, NoOpErrorHandler.INSTANCE, NoOpAction.INSTANCE);
    }

    public void onResume(@NotNull final Activity activity) {
        forEachPresenter(presenters.values(), new PresenterResumeAction(activity));
    }

    public void onPause(@NotNull final Activity activity) {
        forEachPresenter(presenters.values(), new PresenterPauseAction(activity));
    }

    public void onRestoreState(@NotNull final Activity activity, @NotNull final Bundle bundle) {
        forEachPresenter(presenters.values(), new PresenterRestoreAction(activity, bundle));
    }

    /**
     * Emits the state of the first reward presenter that does not fail. With presenters [a, b],
     * a's states pass through, and if a errors, b is subscribed and its states follow, so states
     * from both can reach the subscriber. A disabled config gives an empty stream that just
     * completes, while an enabled config naming no known presenter gives an AdsProviderException.
     */
    @NotNull
    public <E> Observable<AdsProvider.ProviderState> getAdSingle(@NotNull final Activity activity,
                                                                 @Nullable final LifecycleProvider<E> lifecycleProvider,
                                                                 @Nullable final E event) {
        Observable<AdsProvider.ProviderState> observable = adsConfigProvider.getConfig()
                .filter(PresenterEnabledPredicate.INSTANCE)
                .flatMapObservable((AdsConfiguration ads) -> {
                    final List<AdsProvider> presenters = getSuitablePresenters(ads.getRewards());
                    final Observable<AdsProvider.ProviderState> state;

                    if (presenters.size() == 1) {
                        state = presenters.get(0).observeState(activity);
                    } else if (!presenters.isEmpty()) {
                        final List<Observable<AdsProvider.ProviderState>> observables = CollectionsKt.map(presenters, (presenter) -> {
                            return presenter.observeState(activity);
                        });
                        // reduce folds from the left: for [a, b, c] it builds
                        // a.onErrorResumeNext(b).onErrorResumeNext(c), so c runs only after both a
                        // and b have failed. reduce throws on an empty list, and the isEmpty check
                        // keeps that case away.
                        state = CollectionsKt.reduce(observables, (acc, ob) -> {
                            return acc.onErrorResumeNext(new PresenterFallback(ob));
                        });
                    } else {
                        state = Observable.error(new AdsProviderException("No ads Available"));
                    }

                    return state;
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());

        // Binding needs both values; if either one is null, the stream runs until it ends on its
        // own.
        if (lifecycleProvider != null && event != null) {
            observable = RxlifecycleKt.bindUntilEvent(observable, lifecycleProvider, event);
        }

        return observable;
    }

    public void showBanner(@NotNull Activity activity, @NotNull ViewGroup parentView) {
        showBannerInView(activity, parentView, null, null);
    }

    /**
     * Looks the container up in the activity's current content view, so the layout must already be
     * set.
     */
    public void showBannerById(@NotNull Activity activity, @IdRes int parentViewResId) {
        final ViewGroup vg = activity.findViewById(parentViewResId);
        showBanner(activity, vg);
    }

    public void clearBanner(@NotNull Activity activity, @NotNull ViewGroup parentView) {
        try {
            parentView.removeAllViews();
        } catch (Exception e) {
            // Ignore view remove errors
        }
    }

    /**
     * Fire-and-forget: the subscription is not returned, so only the lifecycle binding can end it
     * early. Presenters named in the banner list are tried in order. After the last one fails,
     * BannerFailureHandler logs and empties parentView. A disabled config, or one that names no
     * known presenter, just completes.
     */
    @SuppressLint("CheckResult")
    public <E> void showBannerInView(@NotNull Activity activity,
                                     @NotNull ViewGroup parentView,
                                     @Nullable LifecycleProvider<E> lifecycleProvider,
                                     @Nullable E event) {

        Completable completable = adsConfigProvider.getConfig()
                .filter(BannerEnabledPredicate.INSTANCE)
                .flatMapCompletable((AdsConfiguration ads) -> {
                    final List<AdsProvider> presenters = getSuitablePresenters(ads.getBanner());
                    final Completable state;

                    if (!presenters.isEmpty()) {
                        final List<Completable> completables = CollectionsKt.map(presenters, (presenter) -> {
                            // Each attempt gets at least 5 seconds: a configured timeout of 3
                            // becomes 5, and 10 stays 10. doOnError comes after timeout, so
                            // timeouts are also logged with the presenter's name. createView is
                            // subscribed on the main thread because it builds views.
                            return presenter.createView(activity, parentView)
                                    .timeout(RangesKt.coerceAtLeast(ads.getBannerErrorTimeout(), 5L), TimeUnit.SECONDS)
                                    .doOnError(new BannerErrorLogger(presenter))
                                    .doOnComplete(new BannerCompleteLogger(presenter))
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(Schedulers.computation());
                        });

                        // The next presenter is tried only when the previous one failed or timed
                        // out; the first one to complete ends the chain.
                        state = CollectionsKt.reduce(completables, (acc, c) -> {
                            return acc.onErrorResumeNext(new BannerFallback(c));
                        });
                    } else {
                        // Here, no matching banner presenter is not an error, unlike in the
                        // interstitial flow.
                        state = Completable.complete();
                    }

                    return state;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // Results come back on the main thread, where BannerFailureHandler may touch parentView.
        if (lifecycleProvider != null && event != null) {
            completable = RxlifecycleKt.bindUntilEvent(completable, lifecycleProvider, event);
        }

        SubscribersKt.subscribeBy(completable, new BannerFailureHandler(parentView), BannerCompleteAction.INSTANCE);
    }

    public void clearBannerById(@NotNull Activity activity, @IdRes int parentViewResId) {
        final ViewGroup vg = activity.findViewById(parentViewResId);
        clearBanner(activity, vg);
    }

    @SuppressLint("CheckResult")
    public <E> void showInterstitial(@NotNull final Activity activity,
                                     @Nullable LifecycleProvider<E> lifecycleProvider,
                                     @Nullable E event) {

        Completable completable = adsConfigProvider.getConfig()
                .filter(InterstitialEnabledPredicate.INSTANCE)
                .flatMapCompletable((AdsConfiguration ads) -> {
                    final List<AdsProvider> presenters = getSuitablePresenters(ads.getWall());
                    final Completable state;

                    // Both gaps use elapsedRealtime, the clock the last-shown time is stored with,
                    // and are cut to whole seconds, so 59,999 ms counts as 59 s. They are measured
                    // when the config arrives, not when showInterstitial is called.
                    final long initTime = SystemClock.elapsedRealtime() - adsManager.getInitTime();
                    final long initDelay = initTime / 1000;
                    final long lastInterstitialTime = (SystemClock.elapsedRealtime() - adsManager.getLastShownTime());
                    final long lastInterstitialTimeSeconds = lastInterstitialTime / 1000;

                    // All three conditions must hold. With wallDelay 60, wallInterval 30, init 125
                    // s ago and the last interstitial 20 s ago, 125 >= 60 passes but 20 >= 30
                    // fails, so the flow errors and nothing is shown.
                    if (initDelay >= ads.getWallDelay() && lastInterstitialTimeSeconds >= ads.getWallInterval() && !presenters.isEmpty()) {
                        final List<Completable> completables = CollectionsKt.map(presenters, (presenter) -> {
                            return presenter.createOverlay(activity)
                                    .timeout(RangesKt.coerceAtLeast(ads.getWallErrorTimeout(), 5L), TimeUnit.SECONDS)
                                    .doOnError(new InterstitialErrorLogger(presenter))
                                    .doOnComplete(new InterstitialCompleteLogger(presenter))
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(Schedulers.computation());
                        });

                        state = CollectionsKt.reduce(completables, (acc, c) -> {
                            return acc.onErrorResumeNext(new InterstitialFallback(c));
                        });
                    } else {
                        // Because this path errors, onComplete below does not run and the
                        // last-shown time stays as it was.
                        state = Completable.error(new AdsProviderException("No ads available, delay"));
                    }

                    return state;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        if (lifecycleProvider != null && event != null) {
            completable = RxlifecycleKt.bindUntilEvent(completable, lifecycleProvider, event);
        }

        // Runs when an overlay completes. It also runs when the config is disabled, because the
        // filtered-out config makes the flow complete empty. Either way, the next interstitial has
        // to wait wallInterval seconds from now.
        final Function0<Unit> onComplete = () -> {
            LOG.warn("showInterstitial(): Complete");
            adsManager.setLastShownTime(SystemClock.elapsedRealtime());
            return Unit.INSTANCE;
        };

        SubscribersKt.subscribeBy(completable, InterstitialFailureHandler.INSTANCE, onComplete);
    }

    /**
     * Keeps the config's order, not the map's, and skips names that have no presenter: for [b, x,
     * a] with presenters a and b, the result is [b, a]. A name listed twice gives the same
     * presenter twice.
     */
    @NotNull
    private List<AdsProvider> getSuitablePresenters(@NotNull final List<String> presenters) {
        final List<AdsProvider> resultList = new ArrayList<>();
        for (String it : presenters) {
            final AdsProvider presenter = this.presenters.get(it);
            if (presenter != null) {
                resultList.add(presenter);
            }
        }
        LOG.debug("getSuitablePresenters(): found " + resultList.size() + " presenters: " + resultList);
        return resultList;
    }

    /**
     * Catches Throwable, Errors included, so one failing presenter never keeps the others from
     * getting the callback; the failure is only logged.
     */
    private void forEachPresenter(@NotNull Iterable<? extends AdsProvider> presenters, @NotNull Function1<? super AdsProvider, Unit> action) {
        for (AdsProvider presenter : presenters) {
            try {
                action.invoke(presenter);
            } catch (Throwable t) {
                LOG.info("call of presenter failed.", t);
            }
        }
    }

    public static final class Companion {

        private Companion() {

        }
    }
}
