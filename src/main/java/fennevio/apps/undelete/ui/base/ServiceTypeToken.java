package fennevio.apps.undelete.ui.base;

import fennevio.apps.undelete.util.AppSettings;

/**
 * A new instance is created on every ServiceLookup call.
 */
public final class ServiceTypeToken extends p.a.a.b.a<AppSettings> {
    ServiceTypeToken() {
        // Type token for AppSettings
    }
}
