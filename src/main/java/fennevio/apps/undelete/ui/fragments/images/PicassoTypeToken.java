/*
 * Captures Picasso as TypeReference's type argument for the registry lookup in PicassoLazy.
 */
package fennevio.apps.undelete.ui.fragments.images;

import com.squareup.picasso.Picasso;

import app.registry.scope.TypeReference;

public final class PicassoTypeToken extends TypeReference<Picasso> {
	PicassoTypeToken() {
	}
}
