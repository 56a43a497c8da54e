/*
 * A single shared one-argument function that tests a CellGroup and answers whether any of its
 * selections is marked true. The typed invoke counts the true entries, and the untyped invoke
 * casts its argument and boxes that answer for callers using Function1.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import fennevio.apps.undelete.ui.base.CellGroup;

final class CheckedEntryFilter extends Lambda implements Function1 {
    public static final CheckedEntryFilter INSTANCE = new CheckedEntryFilter();

    CheckedEntryFilter() {
        super(1);
    }

    // True when at least one selection in the group is checked
    public final boolean invoke(@NotNull CellGroup it) {
        Map selections = it.getSelections();
        int checked = 0;
        if (!selections.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) selections.entrySet()) {
                // Each value is unboxed as a Boolean, so a null or non-Boolean selection value
                // throws instead of being skipped.
                if ((Boolean) entry.getValue()) {
                    checked++;
                }
            }
        }
        return checked > 0;
    }

    @Override
    public Object invoke(Object o) {
        // Any argument that is not a CellGroup fails here with a ClassCastException.
        return invoke((CellGroup) o);
    }
}
