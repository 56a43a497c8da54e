/*
 * A Record backed by a map from column name to value: get looks a name up in that map, and
 * getItemId returns the id given as the second constructor argument.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.storage.sqlite.Record;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RestoreItem
        implements Record {
    private long id;
    @NotNull
    private final Map<String, Object> values;

    public RestoreItem(long rawId, long id, @NotNull Map<String, ? extends Object> map) {
        this.id = id;
        this.values = (Map)map;
    }

    @Override
    public long getItemId() {
        return this.id;
    }

    @Override
    @Nullable
    public Object get(@NotNull String name) {
        // A column that is absent and a column stored as null both return null.
        return this.values.get(name);
    }
}
