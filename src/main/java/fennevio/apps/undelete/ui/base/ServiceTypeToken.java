/*
 * Type token whose AppSettings type argument ServiceLookup reads through getType() for registry
 * resolution.
 */
package fennevio.apps.undelete.ui.base;

import fennevio.apps.undelete.util.AppSettings;

public final class ServiceTypeToken extends app.registry.scope.TypeReference<AppSettings> {
    ServiceTypeToken() {
        // Type token for AppSettings
    }
}
