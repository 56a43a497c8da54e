/*
 * Error callback for the whole banner flow, run only after every presenter in the chain has
 * failed; it logs the error and removes all child views from the container captured at
 * construction.
 */
package fennevio.apps.undelete.util.ads;

import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class BannerFailureHandler extends Lambda implements Function1 {

    final ViewGroup parentView;

    public final void clearBannerOnError(@NotNull Throwable it) {
        AdsPresenterManager.LOG.warn("showBanner(): Error", it);
        // Safe to touch the view here because showBannerInView observes its results on the main
        // thread.
        parentView.removeAllViews();
    }

    @Override
    public Object invoke(Object o) {
        clearBannerOnError((Throwable) o);
        return Unit.INSTANCE;
    }

    BannerFailureHandler(ViewGroup parentView) {
        super(1);
        this.parentView = parentView;
    }
}
