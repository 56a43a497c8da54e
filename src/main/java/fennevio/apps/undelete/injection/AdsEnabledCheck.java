/*
 * Supplies the "ads enabled" flag as a no-argument Kotlin function, computed as the inverse of the
 * ad-free setting each time it is invoked.
 */
package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.util.UndeleterSettings;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AdsEnabledCheck extends Lambda implements Function0 {
   /**
    * Shared stateless instance, passed into the ads configuration.
    */
   public static final AdsEnabledCheck INSTANCE = new AdsEnabledCheck();

   public final boolean isEnabled() {
      // XOR with true negates, so the setting is read fresh on every call.
      return UndeleterSettings.instance.isAdFree() ^ true;
   }

   @Override
   public Object invoke() {
      return this.isEnabled();
   }

   AdsEnabledCheck() {
      super(0);
   }
}
