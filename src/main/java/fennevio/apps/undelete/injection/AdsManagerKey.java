/*
 * Key type whose generic argument identifies the AdsManager binding in the container.
 */
package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.util.ads.AdsManager;

public final class AdsManagerKey extends app.registry.scope.TypeReference<AdsManager> {
   AdsManagerKey() {}
}
