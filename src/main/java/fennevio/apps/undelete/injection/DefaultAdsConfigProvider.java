/*
 * Gives the ads manager a fixed ads configuration wrapped in a Single.
 */
package fennevio.apps.undelete.injection;

import io.reactivex.Single;

import fennevio.apps.undelete.util.ads.AdsConfigProvider;
import fennevio.apps.undelete.util.ads.AdsConfiguration;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DefaultAdsConfigProvider implements AdsConfigProvider {
   DefaultAdsConfigProvider() {}

   @Override
   @NotNull
   public Single<AdsConfiguration> getConfig() {
      // Single.just holds this one prebuilt configuration for every subscriber. AdsEnabledCheck is
      // passed as a function, not a boolean, so the ad-free setting is checked each time the
      // configuration reads it.
      Single<AdsConfiguration> config = Single.just(new AdsConfiguration(null, CollectionsKt.listOf("apd"), null, CollectionsKt.listOf("apd"), null, CollectionsKt.listOf("apd"), CollectionsKt.listOf("apd"), null, 0, 0, 0, 0, 0, AdsEnabledCheck.INSTANCE, 8085, null));
      Intrinsics.checkExpressionValueIsNotNull(config, "Single.just(\n           \u2026          )\n            )");
      return config;
   }
}
