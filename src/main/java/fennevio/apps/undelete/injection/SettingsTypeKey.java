/*
 * Key type whose generic argument identifies AppSettings; TypeResolver uses it to look settings
 * up.
 */
package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.util.AppSettings;

public final class SettingsTypeKey extends app.registry.scope.TypeReference<AppSettings> {
   SettingsTypeKey() {}
}
