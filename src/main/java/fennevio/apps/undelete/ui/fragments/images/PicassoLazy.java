/*
 * Resolves the shared Picasso instance from the app registry using PicassoTypeToken. ItemsAdapter2
 * wraps INSTANCE in a lazy, so the lookup happens on the first getPicasso call.
 */
package fennevio.apps.undelete.ui.fragments.images;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import app.registry.AppHolder;

public final class PicassoLazy extends Lambda implements Function0 {
	public static final PicassoLazy INSTANCE = new PicassoLazy();

	@Override
	@NotNull
	public final Object invoke() {
		return AppHolder.getRegistry().resolve(new PicassoTypeToken().getType());
	}

	public PicassoLazy() {
		super(0);
	}
}
