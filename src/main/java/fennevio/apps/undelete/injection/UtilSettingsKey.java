/*
 * Key type whose generic argument identifies the AppSettings binding that SettingsProvider fills.
 */
package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.util.AppSettings;

public final class UtilSettingsKey extends app.registry.scope.TypeReference<AppSettings> {
   UtilSettingsKey() {}
}
