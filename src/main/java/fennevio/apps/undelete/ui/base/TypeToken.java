/*
 * Captures the AppSettings type argument that TypeResolver passes to the registry.
 */
package fennevio.apps.undelete.ui.base;

import app.registry.scope.TypeReference;
import fennevio.apps.undelete.util.AppSettings;

public final class TypeToken extends TypeReference<AppSettings> {
    TypeToken() {
        super();
    }
}
