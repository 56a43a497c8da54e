/*
 * Comparator used by TableSchema's local readColumns to sort column definitions.
 */
package fennevio.apps.undelete.storage.sqlite.messages;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders column definitions by their index.
public final class IndexComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        // Casts both arguments, so only ColumnDef elements may be compared; compareValues gives
        // ascending integer order.
        return ComparisonsKt.compareValues(Integer.valueOf(((ColumnDef) first).getIndex()), Integer.valueOf(((ColumnDef) second).getIndex()));
    }
}
