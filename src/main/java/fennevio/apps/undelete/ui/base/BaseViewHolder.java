/*
 * An abstract RecyclerView view holder base. Its constructor hands the row view to
 * RecyclerView.ViewHolder, which rejects a null view.
 */
package fennevio.apps.undelete.ui.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

/**************************************************
 * Recycle View Holder.
 **************************************************
 */

@SuppressWarnings("DanglingJavadoc")
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

  /**********************************************
   * Constructors
   **********************************************
   */

  public BaseViewHolder(@NotNull View view, boolean flag) {
    super( view);
  }

}
