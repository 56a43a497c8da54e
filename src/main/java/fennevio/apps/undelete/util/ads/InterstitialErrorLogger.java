/*
 * Logs an interstitial presenter's failure or timeout with its factory name before
 * InterstitialFallback switches to the next presenter; the error itself passes on unchanged.
 */
package fennevio.apps.undelete.util.ads;

import fennevio.apps.undelete.util.ads.core.AdsProvider;

import io.reactivex.functions.Consumer;

final class InterstitialErrorLogger<T> implements Consumer<Throwable> {

    final AdsProvider presenter;

    InterstitialErrorLogger(AdsProvider presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Throwable throwable) {
        AdsPresenterManager.LOG.warn("showInterstitial(): presenter: " + presenter.getFactory().getName(), throwable);
    }
}
