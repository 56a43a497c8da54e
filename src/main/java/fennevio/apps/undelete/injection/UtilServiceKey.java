/*
 * Key type whose generic argument identifies the TransferListener binding in the container.
 */
package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.util.TransferListener;

public final class UtilServiceKey extends app.registry.scope.TypeReference<TransferListener> {
   UtilServiceKey() {}
}
