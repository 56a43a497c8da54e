/*
 * Base RecyclerView adapter that keeps a set of selected values. setSelected and toggleSelection
 * add or remove an item, pass it to the listener and redraw every row. clearSelection empties the
 * set without calling the listener.
 */
package fennevio.apps.undelete.ui.base;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public abstract class SelectableAdapter<V, P extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<P> {

    /**
     * Membership relies on V's equals and hashCode. Adding the same value twice keeps one entry.
     */
    private @NotNull final HashSet<V> selectedItems = new HashSet<>();

    private @NotNull Function1<? super V, Unit> onSelectionChanged = DefaultSelectionListener.INSTANCE;

    public final void setOnSelectionChanged(@NotNull Function1<? super V, Unit> listener) {
        this.onSelectionChanged = listener;
    }

    @NotNull
    public final HashSet<V> getSelectedItems() {
        // Returns the live set, not a copy. Edits made through it skip both the listener and the
        // redraw.
        return this.selectedItems;
    }

    /**
     * Bridge for Kotlin default arguments. Bit 2 of the mask makes selected true and bit 4 makes
     * notifyChange true. A non-null marker comes from a super call and is rejected.
     */
    public static void setSelected$default(SelectableAdapter adapter, Object item, boolean selected, boolean notifyChange, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setSelected");
        }
        adapter.setSelected(item, (mask & 2) != 0 ? true : selected, (mask & 4) != 0 ? true : notifyChange);
    }

    public final void toggleSelection(V item) {
        // The mask of 4 makes notifyChange true, and selected is the opposite of the current
        // membership. Calling it twice returns the item to its starting state.
        setSelected$default(this, item, !isSelected(item), false, 4, null);
    }

    /**
     * Adds or removes the item, calls the listener with it, then redraws all rows. notifyChange
     * plays no part in any of these steps.
     */
    public void setSelected(V item, boolean selected, boolean notifyChange) {
        if (selected) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }

        // Runs even if membership did not change, for example when an already selected item is
        // selected again.
        onSelectionChanged.invoke(item);

        notifyDataSetChanged();
    }

    public boolean isSelected(V item) {
        // An item that was never selected, or was removed, gives false.
        return selectedItems.contains(item);
    }

    public void clearSelection() {
        // The listener is not called, so an observer must refresh itself after clearing.
        selectedItems.clear();
        notifyDataSetChanged();
    }
}
