/*
 * Factory that builds AppodealAds instances and performs the one-time SDK setup. setConsent
 * initializes Appodeal only on its first call, passing the app key and the consent flag given
 * then; later calls change nothing, whatever consent value they pass. The provider info is built
 * once in the static initializer and read through both the static getter and the Companion.
 */
package fennevio.apps.undelete.util.ads.appodeal;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.Appodeal;

import fennevio.apps.undelete.util.ads.core.AdsProvider;
import fennevio.apps.undelete.util.ads.core.AdsProviderFactory;
import fennevio.apps.undelete.util.ads.core.AdsProviderInfo;

import java.net.URL;

import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

public final class AppodealProvider implements AdsProviderFactory {

    @NotNull
    public static final Companion Companion = new Companion();

    @NotNull
    private static final AdsProviderInfo providerInfo;

    /**
     * Set by the first setConsent call and never cleared.
     */
    private boolean initialized;

    private final String appKey;

    @NotNull
    private final String name;

    static {
        try {
            providerInfo = new AdsProviderInfo("appodeal", "Appodeal",
                    new URL("https://www.appodeal.com/home/privacy-policy/"), false);
        } catch (Throwable thrown) {
            // The URL constructor declares a checked exception; sneakyThrow rethrows it unchanged
            // so the block needs no throws clause, and a failure here ends class initialization
            // with an error.
            throw sneakyThrow(thrown);
        }
    }

    public AppodealProvider(@NotNull String appKey) {
        this.appKey = appKey;
        this.name = "apd";
        LazyKt.lazy(EmptyListSupplier.INSTANCE);
    }

    public static AdsProviderInfo getProviderInfo() {
        return providerInfo;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public void setConsent(@NotNull Activity context, boolean isConsent) {
        // Only the first call reaches the SDK, so the consent value given then is the one Appodeal
        // keeps.
        if (!initialized) {
            initialized = true;
            Appodeal.setTriggerOnLoadedOnPrecache(647, true);
            Appodeal.initialize(context, appKey, 647, isConsent);
            Appodeal.setSharedAdsInstanceAcrossActivities(true);
        }
    }

    @Override
    @NotNull
    public AdsProvider createProvider(@NotNull Activity activity) {
        // Each call returns a new AppodealAds with its own initialization state; the activity
        // argument is not used.
        return new AppodealAds(this);
    }

    @Override
    public void initialize(@NotNull Context context) {
    }

    @Override
    public void requestConsent(@NotNull Activity activity) {
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Gives static-style access to the provider info through a single shared instance.
     */
    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final AdsProviderInfo getProviderInfo() {
            return AppodealProvider.getProviderInfo();
        }
    }
}
