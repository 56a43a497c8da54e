package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.util.AppSettings;

public final class SettingsTypeKey extends p.a.a.b.a<AppSettings> {
   SettingsTypeKey() {}
}
