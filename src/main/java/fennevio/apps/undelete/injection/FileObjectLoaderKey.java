/*
 * Key type whose generic argument identifies the BaseFileObjectLoader binding, which is resolved
 * freshly per lookup.
 */
package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.ui.items.BaseFileObjectLoader;

public final class FileObjectLoaderKey extends app.registry.scope.TypeReference<BaseFileObjectLoader> {
   FileObjectLoaderKey() {}
}
