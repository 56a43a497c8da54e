/*
 * Key type whose generic argument identifies the Picasso binding in the container.
 */
package fennevio.apps.undelete.injection;

import com.squareup.picasso.Picasso;

public final class PicassoKey extends app.registry.scope.TypeReference<Picasso> {
   PicassoKey() {}
}
