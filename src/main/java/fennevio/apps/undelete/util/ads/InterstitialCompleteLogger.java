/*
 * A per-presenter action in showInterstitial that logs the presenter's factory name once its
 * overlay completes; the overall completion handler, which records the show time, runs separately.
 */
package fennevio.apps.undelete.util.ads;

import fennevio.apps.undelete.util.ads.core.AdsProvider;

import io.reactivex.functions.Action;

final class InterstitialCompleteLogger implements Action {

    final AdsProvider presenter;

    InterstitialCompleteLogger(AdsProvider presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        AdsPresenterManager.LOG.info("showInterstitial(): complete, presenter: " + presenter.getFactory().getName());
    }
}
