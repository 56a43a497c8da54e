/*
 * Carries the generic AppSettings type so the registry can resolve it.
 */
package fennevio.apps.undelete.ui.base;

import fennevio.apps.undelete.util.AppSettings;

public final class SettingsTypeToken extends app.registry.scope.TypeReference<AppSettings> {
  SettingsTypeToken() {
  }
}
