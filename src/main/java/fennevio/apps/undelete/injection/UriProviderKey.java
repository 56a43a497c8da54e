package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.content.UriResolver;

public final class UriProviderKey extends p.a.a.b.a<UriResolver> {
   UriProviderKey() {}
}
