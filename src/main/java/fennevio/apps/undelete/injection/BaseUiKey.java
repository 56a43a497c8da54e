/*
 * Key type whose generic argument identifies the AdFactory binding, which FileListProvider fills.
 */
package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.ui.base.AdFactory;

public final class BaseUiKey extends app.registry.scope.TypeReference<AdFactory> {
   BaseUiKey() {}
}
