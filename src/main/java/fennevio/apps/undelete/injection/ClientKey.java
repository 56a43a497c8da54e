/*
 * Key type whose generic argument identifies the e_2 binding in the container.
 */
package fennevio.apps.undelete.injection;

import n.c.a.a.e_2;

public final class ClientKey extends app.registry.scope.TypeReference<e_2> {
   ClientKey() {}
}
