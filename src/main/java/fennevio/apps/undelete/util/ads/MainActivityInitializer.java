/*
 * Function passed to AdsManager.forEachSafe that logs each provider factory's name and asks it to
 * request consent on the captured activity.
 */
package fennevio.apps.undelete.util.ads;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import fennevio.apps.undelete.util.ads.core.AdsProviderFactory;

import org.jetbrains.annotations.NotNull;

final class MainActivityInitializer extends Lambda implements Function1 {
    final Activity activity;

    public final void invoke(@NotNull AdsProviderFactory provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        AdsManager.getLog().info("initMainActivity() provider: " + provider.getName());
        provider.requestConsent(activity);
    }

    /**
     * Generic entry point reached through Function1; it casts the argument to AdsProviderFactory
     * and returns Unit.
     */
    @Override
    public Object invoke(Object o) {
        invoke((AdsProviderFactory) o);
        return Unit.INSTANCE;
    }

    MainActivityInitializer(Activity activity) {
        super(1);
        this.activity = activity;
    }
}
