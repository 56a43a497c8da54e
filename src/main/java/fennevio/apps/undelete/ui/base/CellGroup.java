/*
 * Groups Record items under a key and display name, along with a timestamp, a selection flag and
 * an Integer-keyed selection map. Identity rests only on key and displayName, so a group can serve
 * as a map key or set member while its items and flags change. The item list and selection map are
 * handed out as the live objects, which callers fill and edit directly.
 */
package fennevio.apps.undelete.ui.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fennevio.apps.undelete.storage.sqlite.Record;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CellGroup {
    @NotNull
    private final String key;
    @NotNull
    private final String displayName;
    @NotNull
    private final List<Record> items = new ArrayList<>();
    private long timestamp;
    private boolean selected;
    @NotNull
    private HashMap<Integer, Boolean> selections = new HashMap<>();

    public CellGroup(@NotNull String key, @NotNull String displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    @NotNull
    public final List<Record> getItems() {
        return items;
    }

    public boolean isSelected() {
        return selected;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @NotNull
    public final HashMap<Integer, Boolean> getSelections() {
        return selections;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @NotNull
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        // Items, timestamp and selected are ignored here, so two groups with the same key and name
        // but different records compare equal.
        return other instanceof CellGroup && Intrinsics.areEqual(this.key, ((CellGroup) other).key) && Intrinsics.areEqual(this.displayName, ((CellGroup) other).displayName);
    }

    @Override
    public int hashCode() {
        // Computed as key.hashCode() * 31 + displayName.hashCode(), using the same two fields as
        // equals so equal groups hash alike.
        return ((this.key != null ? this.key.hashCode() : 0) * 31) + (this.displayName != null ? this.displayName.hashCode() : 0);
    }

    @NotNull
    @Override
    public String toString() {
        return "CellGroup(key=" + this.key + ", displayName=" + this.displayName + ")";
    }
}
