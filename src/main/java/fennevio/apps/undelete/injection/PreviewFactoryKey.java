/*
 * Key type whose generic argument identifies the preview FragmentFactory binding in the container.
 */
package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.ui.base.FragmentFactory;

public final class PreviewFactoryKey extends app.registry.scope.TypeReference<FragmentFactory> {
   PreviewFactoryKey() {}
}
