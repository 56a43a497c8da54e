/*
 * An expandable-list item holder with a hit test for a child view. The test shifts the child's
 * bounds by its translation and by the offset of every parent up to the item view. It then checks
 * whether a point in item-view coordinates falls inside.
 */
package fennevio.apps.undelete.ui.base;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**************************************************
 * Recycle View Holder.
 **************************************************
 */

@SuppressWarnings("DanglingJavadoc")
public abstract class ItemViewHolder extends AbstractExpandableItemViewHolder {

  /**********************************************
   * Constructors
   **********************************************
   */

  public ItemViewHolder(@NotNull View view) {
    super( view);
  }

  public final boolean hitTest(@NotNull View v, int x, int y) {
    boolean hit;
     // Adding 0.5 plus the view's translation moves all four edges by the same amount.
     float offsetX = 0.5F + ViewCompat.getTranslationX(v);
     float offsetY = 0.5F + ViewCompat.getTranslationY(v);
     float left = (float)v.getLeft() + offsetX;
     float top = (float)v.getTop() + offsetY;
     float right = (float)v.getRight() + offsetX;
     float bottom = (float)v.getBottom() + offsetY;

    // Shift the bounds by each parent's offset up to the item view.
    ViewParent parent;
    // The walk stops at itemView, so the item view's own offset is not added. It also stops at
    // null when the view is not inside itemView. Example: v.left = 10 inside a layout at left 20
    // gives left = 10 + 0.5 + 20 = 30.5, so x = 30 misses and x = 31 hits.
    for(parent = v.getParent(); !Intrinsics.areEqual(parent, this.itemView) && parent != null; parent = parent.getParent()) {
       if (parent instanceof View) {
          View parentView = (View)parent;
          left += (float)parentView.getLeft();
          top += (float)parentView.getTop();
          right += (float)parentView.getLeft();
          bottom += (float)parentView.getTop();
       }
    }
    // Both edges are inclusive.
    if ( (float)x >= left &&  (float)x <= right &&  (float)y >= top &&  (float)y <= bottom) {
      hit = true;
    } else {
      hit = false;
    }

    return hit;
  }

}
