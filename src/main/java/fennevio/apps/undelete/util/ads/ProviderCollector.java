/*
 * Function passed to AdsManager.forEachSafe that builds one provider per factory for the captured
 * activity. It stores each provider in the shared map under its factory's name.
 */
package fennevio.apps.undelete.util.ads;

import android.app.Activity;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import fennevio.apps.undelete.util.ads.core.AdsProvider;
import fennevio.apps.undelete.util.ads.core.AdsProviderFactory;

import org.jetbrains.annotations.NotNull;

final class ProviderCollector extends Lambda implements Function1 {
    final LinkedHashMap<String, AdsProvider> map;
    final Activity activity;

    public final void invoke(@NotNull AdsProviderFactory provider) {
        Intrinsics.checkNotNullParameter(provider, "it");
        // If createProvider throws, nothing is stored for that name. A second factory with the
        // same name overwrites the first entry.
        map.put(provider.getName(), provider.createProvider(activity));
    }

    @Override
    public Object invoke(Object o) {
        invoke((AdsProviderFactory) o);
        return Unit.INSTANCE;
    }

    ProviderCollector(LinkedHashMap<String, AdsProvider> map, Activity activity) {
        super(1);
        this.map = map;
        this.activity = activity;
    }
}
