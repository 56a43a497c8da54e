/*
 * Carries the generic AdsManager type so the registry can resolve it.
 */
package fennevio.apps.undelete.ui.base;

import fennevio.apps.undelete.util.ads.AdsManager;

public final class AdManagerTypeToken extends app.registry.scope.TypeReference<AdsManager>  {

  AdManagerTypeToken() {
  }

}
