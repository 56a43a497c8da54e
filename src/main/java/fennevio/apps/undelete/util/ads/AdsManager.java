/*
 * Keeps the ad provider factories by name and fans each lifecycle step out to all of them:
 * application init, the consent request on the main activity, consent updates and per-activity
 * provider creation. Every step goes through forEachSafe, which logs and swallows anything a
 * provider throws so the remaining providers still run. createAds gathers one provider per factory
 * for an activity and hands them, with the config source, to AdsPresenterManager. The class also
 * keeps the first init time and a last-shown time that callers set.
 */
package fennevio.apps.undelete.util.ads;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import fennevio.apps.undelete.util.ads.core.AdsProvider;
import fennevio.apps.undelete.util.ads.core.AdsProviderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.jetbrains.annotations.NotNull;

public final class AdsManager {
    /**
     * Shared with the helper function classes through getLog.
     */
    private static final Logger log;
    /**
     * Zero until initApplication first runs. elapsedRealtime counts from boot and includes deep
     * sleep.
     */
    private long initTime;
    private long lastShownTime;
    private final Context context;
    private final AdsConfigProvider configProvider;
    @NotNull
    private final Map<String, AdsProviderFactory> providers;

    static {
        new Companion(null);
        log = LoggerFactory.getLogger(AdsManager.class);
    }

    public AdsManager(@NotNull Context context, @NotNull AdsConfigProvider adsConfigProvider,
            @NotNull List<? extends AdsProviderFactory> providersList) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(adsConfigProvider, "adsConfigProvider");
        Intrinsics.checkNotNullParameter(providersList, "providersList");
        this.context = context;
        configProvider = adsConfigProvider;
        // Providers keyed by their name, in list order
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(providersList, 10)), 16);
        Map<String, AdsProviderFactory> map = new LinkedHashMap<>(capacity);
        for (AdsProviderFactory provider : providersList) {
            map.put(provider.getName(), provider);
        }
        providers = map;
    }

    /**
     * Static accessor that lets the helper function classes reach the context.
     */
    public static final Context getContext(AdsManager manager) {
        return manager.context;
    }

    public static final Logger getLog() {
        return log;
    }

    public final long getLastShownTime() {
        return lastShownTime;
    }

    /**
     * initTime is set only on the first call, but every call initializes all providers again.
     */
    public final void initApplication() {
        if (initTime == 0L) {
            initTime = SystemClock.elapsedRealtime();
        }

        final class ApplicationInitializer extends Lambda implements Function1 {
            public final void invoke(@NotNull AdsProviderFactory provider) {
                Intrinsics.checkNotNullParameter(provider, "provider");
                AdsManager.getLog().info("initApplication() provider: " + provider.getName());
                provider.initialize(AdsManager.getContext(AdsManager.this));
            }

            @Override
            public Object invoke(Object o) {
                invoke((AdsProviderFactory) o);
                return Unit.INSTANCE;
            }

            ApplicationInitializer() {
                super(1);
            }
        }

        forEachSafe(providers.values(), new ApplicationInitializer());
    }

    public final long getInitTime() {
        return initTime;
    }

    public final void initMainActivity(@NotNull Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        forEachSafe(providers.values(), new MainActivityInitializer(activity));
    }

    public final void setLastShownTime(long lastShownTime) {
        this.lastShownTime = lastShownTime;
    }

    @NotNull
    public final AdsPresenterManager createAds(@NotNull Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // A factory whose createProvider throws is left out of the map, so the presenter manager
        // can receive fewer providers than there are factories.
        LinkedHashMap<String, AdsProvider> configProviders = new LinkedHashMap<>();
        forEachSafe(providers.values(), new ProviderCollector(configProviders, activity));
        return new AdsPresenterManager(this, configProvider, activity, configProviders);
    }

    public final void setUserPersonalizedConsent(@NotNull Activity context, boolean value) {
        Intrinsics.checkNotNullParameter(context, "context");
        forEachSafe(providers.values(), new ConsentUpdater(value, context));
    }

    // Protect callers from provider exceptions
    private final void forEachSafe(Iterable<? extends AdsProviderFactory> iterable,
            Function1<? super AdsProviderFactory, Unit> action) {
        for (AdsProviderFactory element : iterable) {
            try {
                action.invoke(element);
            } catch (Throwable err) {
                log.info("call of provider failed.", err);
            }
        }
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
