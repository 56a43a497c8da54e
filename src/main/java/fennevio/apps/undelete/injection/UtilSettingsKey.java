package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.util.AppSettings;

public final class UtilSettingsKey extends p.a.a.b.a<AppSettings> {
   UtilSettingsKey() {}
}
