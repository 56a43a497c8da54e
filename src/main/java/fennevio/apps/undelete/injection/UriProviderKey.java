/*
 * Key type whose generic argument identifies the UriResolver binding in the container.
 */
package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.content.UriResolver;

public final class UriProviderKey extends app.registry.scope.TypeReference<UriResolver> {
   UriProviderKey() {}
}
