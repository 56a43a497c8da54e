/*
 * Wraps an optional drawable in a LayerDrawable. A non-null drawable becomes its single layer, and
 * null gives a drawable with no layers instead of failing.
 */
package fennevio.apps.undelete.ui.items;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SingleDrawableLayer extends LayerDrawable {
    public SingleDrawableLayer(@Nullable Drawable thumb) {
        super(toArray(thumb));
    }

    @NotNull
    private static Drawable[] toArray(@Nullable Drawable d) {
        return (d != null) ? new Drawable[] {d} : new Drawable[0];
    }
}
