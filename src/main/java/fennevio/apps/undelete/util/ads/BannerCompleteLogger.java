/*
 * An action attached to each presenter in showBannerInView; when that presenter's banner view
 * completes, it logs the name from the presenter's factory.
 */
package fennevio.apps.undelete.util.ads;

import fennevio.apps.undelete.util.ads.core.AdsProvider;

import io.reactivex.functions.Action;

final class BannerCompleteLogger implements Action {

    final AdsProvider presenter;

    BannerCompleteLogger(AdsProvider presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        AdsPresenterManager.LOG.info("showBanner(): complete, presenter: " + presenter.getFactory().getName());
    }
}
