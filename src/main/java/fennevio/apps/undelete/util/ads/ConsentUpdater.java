/*
 * Function passed to AdsManager.forEachSafe that logs the consent value and forwards it, with the
 * captured activity, to each provider factory's setConsent.
 */
package fennevio.apps.undelete.util.ads;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import fennevio.apps.undelete.util.ads.core.AdsProviderFactory;

import org.jetbrains.annotations.NotNull;

final class ConsentUpdater extends Lambda implements Function1 {
    final boolean consent;
    final Activity activity;

    public final void invoke(@NotNull AdsProviderFactory provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        AdsManager.getLog().info("setUserPersonalizedConsent() provider: {}, val: {}", provider.getName(),
                Boolean.valueOf(consent));
        provider.setConsent(activity, consent);
    }

    /**
     * Generic entry point that casts its argument and returns Unit. Anything that is not an
     * AdsProviderFactory throws ClassCastException.
     */
    @Override
    public Object invoke(Object o) {
        invoke((AdsProviderFactory) o);
        return Unit.INSTANCE;
    }

    ConsentUpdater(boolean consent, Activity activity) {
        super(1);
        this.consent = consent;
        this.activity = activity;
    }
}
