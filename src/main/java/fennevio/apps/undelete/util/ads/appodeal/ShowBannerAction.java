/*
 * Completable source that puts a fresh BannerView into the given parent and asks Appodeal to show
 * a banner in it. It completes when the banner is shown and fails when the banner fails to load or
 * show. It must be subscribed on the UI thread, because it changes the view hierarchy.
 */
package fennevio.apps.undelete.util.ads.appodeal;

import android.app.Activity;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.BannerView;

import fennevio.apps.undelete.util.ads.core.AdsProviderException;
import fennevio.apps.undelete.util.ads.core.utils.MainThreadChecker;

import app.init.layout.LayoutConstants;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import org.jetbrains.annotations.NotNull;

final class ShowBannerAction implements CompletableOnSubscribe {
    /**
     * The same id is set on the view and passed to setBannerViewId, which is how the SDK finds the
     * view just added.
     */
    private static final int BANNER_VIEW_ID = 65330;

    private final Activity activity;
    private final ViewGroup parent;

    ShowBannerAction(Activity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public final void subscribe(@NotNull final CompletableEmitter it) {
        // Fails fast before any view is touched when the subscribing thread is not the UI thread.
        MainThreadChecker.instance.ensureUiThread();

        BannerView newBannerView = new BannerView(activity, null);
        newBannerView.setId(BANNER_VIEW_ID);

        // Clears parent so repeated subscriptions leave only one banner; any other children of
        // parent are removed too.
        parent.removeAllViews();
        parent.addView(newBannerView, new ViewGroup.LayoutParams(LayoutConstants.width, LayoutConstants.height));
        parent.requestLayout();

        // Registered before show, so shown or failed events from this show reach this emitter.
        Appodeal.setBannerCallbacks(new BannerCallbacks() {
            @Override
            public void onBannerFailedToLoad() {
                AdsProviderException error = new AdsProviderException("Banner failed to load");
                if (!it.isDisposed()) {
                    it.onError(error);
                }
            }

            @Override
            public void onBannerShowFailed() {
                AdsProviderException error = new AdsProviderException("Banner failed to show");
                if (!it.isDisposed()) {
                    it.onError(error);
                }
            }

            @Override
            public void onBannerShown() {
                if (!it.isDisposed()) {
                    it.onComplete();
                }
            }

            @Override
            public void onBannerClicked() {
            }

            // Expiry and load events neither complete nor fail the Completable; only shown,
            // load-failed and show-failed do.
            @Override
            public void onBannerExpired() {
            }

            @Override
            public void onBannerLoaded(int height, boolean isPrecache) {
            }
        });

        // Skips the show if the subscriber disposed during setup, leaving an empty banner view in
        // parent.
        if (!it.isDisposed()) {
            Appodeal.setBannerViewId(BANNER_VIEW_ID);
            Appodeal.show(activity, 64);
        }
    }
}
