/*
 * Final error callback for showInterstitial, shared as one instance. It only logs, so a failed or
 * delayed interstitial leaves the last-shown time untouched, and the next call checks the same
 * timing again.
 */
package fennevio.apps.undelete.util.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class InterstitialFailureHandler extends Lambda implements Function1 {

    public static final InterstitialFailureHandler INSTANCE = new InterstitialFailureHandler();

    public final void logInterstitialError(@NotNull Throwable it) {
        AdsPresenterManager.LOG.warn("showInterstitial(): Error", it);
    }

    @Override
    public Object invoke(Object o) {
        logInterstitialError((Throwable) o);
        return Unit.INSTANCE;
    }

    InterstitialFailureHandler() {
        super(1);
    }
}
