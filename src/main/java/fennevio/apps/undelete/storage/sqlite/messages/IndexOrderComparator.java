/*
 * Comparator used by TableSchema's remote readColumns; it orders exactly like IndexComparator.
 */
package fennevio.apps.undelete.storage.sqlite.messages;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders column definitions by their index.
public final class IndexOrderComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        // A non-ColumnDef argument fails with ClassCastException at the cast.
        return ComparisonsKt.compareValues(Integer.valueOf(((ColumnDef) first).getIndex()), Integer.valueOf(((ColumnDef) second).getIndex()));
    }
}
