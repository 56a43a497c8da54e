package fennevio.apps.undelete.util.ads;

import fennevio.apps.undelete.util.ads.core.AdsProvider;

import g.c.d0.Action;

/**
 * Logs the factory name of the presenter whose banner completed the chain.
 */
final class BannerCompleteLogger implements Action {

    final AdsProvider presenter;

    BannerCompleteLogger(AdsProvider presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        AdsPresenterManager.LOG.b("showBanner(): complete, presenter: " + presenter.getFactory().getName());
    }
}
