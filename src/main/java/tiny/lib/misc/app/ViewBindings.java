package tiny.lib.misc.app;

import kotlin.properties.ReadOnlyProperty;

import tiny.lib.misc.app.delegates.Delegates;

/**
 * The view binding of BindView.kt for Java owners; bit 1 of mask leaves the key to the property
 * name.
 */
public final class ViewBindings {

	private ViewBindings() {
	}

	public static ReadOnlyProperty bindView(Object owner, String key, int mask, Object marker) {
		return BindViewKt.bindView((Delegates.BoundViewsOwner) owner, (mask & 1) != 0 ? null : key);
	}
}
