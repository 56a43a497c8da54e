/*
 * A no-argument function that showBannerInView passes as its success callback; invoking it logs
 * that the banner flow completed and returns Unit.
 */
package fennevio.apps.undelete.util.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BannerCompleteAction extends Lambda implements Function0 {

    public static final BannerCompleteAction INSTANCE = new BannerCompleteAction();

    @Override
    public Object invoke() {
        invokeVoid();
        return Unit.INSTANCE;
    }

    public final void invokeVoid() {
        AdsPresenterManager.LOG.warn("showBanner(): Complete");
    }

    BannerCompleteAction() {
        super(0);
    }
}
