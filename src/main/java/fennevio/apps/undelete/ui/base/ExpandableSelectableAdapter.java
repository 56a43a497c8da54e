/*
 * Base class for expandable list adapters that track a set of selected values. Each change goes
 * through setSelected, which updates the set, reports the item to the listener and then rebinds
 * every visible row.
 */
package fennevio.apps.undelete.ui.base;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public abstract class ExpandableSelectableAdapter<V, P extends RecyclerView.ViewHolder, C extends RecyclerView.ViewHolder>
        extends AbstractExpandableItemAdapter<P, C> {

    /**
     * Membership depends on V's equals and hashCode. Adding a value twice keeps one entry.
     */
    private final @NotNull HashSet<V> selectedItems = new HashSet<>();

    private @NotNull Function1<? super V, Unit> onSelectionChanged = DefaultExpandableSelectionListener.INSTANCE;

    public final void setOnSelectionChanged(@NotNull final Function1<? super V, Unit> listener) {
        this.onSelectionChanged = listener;
    }


    @NotNull
    public final HashSet<V> getSelectedItems() {
        // Returns the live set, not a copy. Changes made through it call neither the listener nor
        // notifyDataSetChanged.
        return this.selectedItems;
    }

    public void setSelected(final V item, final boolean selected) {
        if (selected) {
            this.selectedItems.add(item);
        } else {
            this.selectedItems.remove(item);
        }
        // Runs even when the item was already in the requested state, for example when an
        // unselected item is deselected.
        this.onSelectionChanged.invoke(item);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Clearing does not call the listener, so an observer that counts selections must refresh
        // itself.
        this.selectedItems.clear();
        notifyDataSetChanged();
    }
}
