/*
 * Captures TransferListener as a generic type for UtilFactory's registry lookup.
 */
package fennevio.apps.undelete.ui;

import fennevio.apps.undelete.util.TransferListener;

public final class UtilTypeToken extends app.registry.scope.TypeReference<TransferListener> {
    UtilTypeToken() {
    }
}
