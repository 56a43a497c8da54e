/*
 * Describes the expected shape of one message table's records as a CellPattern, with every bound
 * derived from a TableSchema loaded from a database file path or a RemoteDatabase. The schema
 * lives in a not-null delegate that applyColumnDefs fills during construction. From it, the column
 * count gives the serial counts and length, and the schema's position value caps the shift.
 * getSerialSize and matchesAt line serial types up against columns, applyTo numbers a cell's
 * column names from its shift, and matches accepts every cell so subclasses can narrow it.
 */
package fennevio.apps.undelete.storage.sqlite.messages;

import android.os.RemoteException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.sequences.SequencesKt;
import kotlin.collections.CollectionsKt;

import fennevio.apps.undelete.storage.sqlite.Cell;
import fennevio.apps.undelete.storage.sqlite.CellPattern;
import fennevio.apps.undelete.storage.sqlite.ColumnAffinity;
import fennevio.apps.undelete.storage.sqlite.SerialType;
import fennevio.apps.undelete.storage.svc.remote.RemoteDatabase;

import org.jetbrains.annotations.NotNull;

public class MessageStorage implements CellPattern {

    /**
     * Property reference passed to the delegate on each get and set; Delegates.notNull puts its
     * name into the exception thrown when columns is read before it is assigned.
     */
    static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(MessageStorage.class, "columns",
            "getColumns()Lfahrbot/apps/undelete/storage/sqlite/patterns/ColumnDefs;", 0))};

    /**
     * Holds the TableSchema; it is empty until setColumns runs, so getColumns throws
     * IllegalStateException if called earlier.
     */
    @NotNull
    private final ReadWriteProperty columns$delegate;

    @NotNull
    protected final TableSchema getColumns() {
        return (TableSchema) columns$delegate.getValue(this, $$delegatedProperties[0]);
    }

    /**
     * Nine per column, so a 12-column schema gives 108.
     */
    @Override
    public int getLength() {
        return 9 * getMaxSerials();
    }

    /**
     * All columns minus the largest shift: with 20 columns and a position of 3 this gives 17,
     * which getMinShift returns as well.
     */
    @Override
    public int getMinSerials() {
        return getMaxSerials() - getMaxShift();
    }

    @Override
    public int getMaxSerials() {
        return getColumns().getCount();
    }

    /**
     * The schema's position value, which the subclasses set to the index of their anchor column;
     * getSerialSize rejects a first match beyond it and getMinSerials subtracts it.
     */
    @Override
    public int getMaxShift() {
        return getColumns().getPosition();
    }

    @Override
    public int getMinShift() {
        return getMinSerials();
    }

    public MessageStorage(@NotNull String path, @NotNull String tableName) throws IOException {
        this(new TableSchema(path, tableName));
    }

    public MessageStorage(@NotNull RemoteDatabase db, @NotNull String tableName) throws RemoteException {
        this(new TableSchema(db, tableName));
    }

    /**
     * Both other constructors end here after building a TableSchema, which may throw IOException
     * or RemoteException before anything is stored.
     */
    public MessageStorage(@NotNull TableSchema defs) {
        super();
        // The delegate has to exist before applyColumnDefs calls setColumns, or that write would
        // hit a null field.
        columns$delegate = Delegates.INSTANCE.notNull();
        applyColumnDefs(defs);
    }

    /**
     * Stores the schema, then relaxes a leading _id column: only a column named _id whose index is
     * 0 qualifies, and without one the schema stays as loaded. The found column gets Null
     * affinity, no default and nullable, so matchesAt at index 0 compares serial types against
     * those settings instead of its declared type.
     */
    protected void applyColumnDefs(@NotNull TableSchema defs) {
        setColumns(defs);
        Iterator iterator = getColumns().getColumns().iterator();
        Object element;
        while (true) {
            if (iterator.hasNext()) {
                element = iterator.next();
                ColumnDef candidate = (ColumnDef) element;
                if (candidate.getIndex() == 0 && Intrinsics.areEqual(candidate.getName(), "_id")) {
                    break;
                }
            } else {
                element = null;
                break;
            }
        }
        ColumnDef idColumn = (ColumnDef) element;
        if (idColumn != null) {
            idColumn.setType(ColumnAffinity.Null);
            idColumn.setHaveDefault(false);
            idColumn.setNullable(true);
        }
    }

    /**
     * Accepts every cell; subclasses call this first and then add their own non-null column
     * checks.
     */
    @Override
    public boolean matches(@NotNull Cell cell) {
        return true;
    }

    /**
     * A NULL first serial yields the full column count. Otherwise column 0 is skipped, and the
     * code finds the first remaining column whose type and optionality accept the serial. Its
     * position p among the remaining columns must not exceed getMaxShift, and the result is count
     * - p - 1, the columns from that one to the end. With 20 columns and a limit of 3, a match on
     * column 3 (p = 2) gives 17; a match on column 5 (p = 4) or no match gives 0.
     */
    @Override
    public long getSerialSize(@NotNull SerialType firstSerial) {
        if (firstSerial == SerialType.NULL) {
            return (long) getMaxSerials();
        }
        List columns = CollectionsKt.drop(getColumns().getColumns(), 1);
        int index = 0;
        Iterator iterator = columns.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            ColumnDef columnDef = (ColumnDef) iterator.next();
            if (firstSerial.matchesKind(columnDef.getType(), columnDef.isOptional())) {
                break;
            }
            index++;
        }
        long position = index;
        long maxShift = getMaxShift();
        if (position > maxShift || position < 0) {
            return 0;
        }
        return (((long) getMaxSerials()) - position) - 1;
    }

    @Override
    public boolean matchesAt(int offset, int shift, @NotNull SerialType serial) {
        int index = offset + shift;
        if (index < getColumns().getColumns().size()) {
            return serial.matchesKind(((ColumnDef) getColumns().getColumns().get(index)).getType(), ((ColumnDef) getColumns().getColumns().get(index)).isOptional());
        }
        return false;
    }

    /**
     * Maps each column name after the cell's shift to its position counted from that shift: with a
     * shift of 2, column 2 maps to 0 and column 3 maps to 1.
     */
    @Override
    public void applyTo(@NotNull Cell cell) {
        int index = 0;
        Iterator iterator = SequencesKt.drop(CollectionsKt.asSequence(getColumns().getColumns()), cell.getShift()).iterator();
        while (iterator.hasNext()) {
            ColumnDef columnDef = (ColumnDef) iterator.next();
            int nextIndex = index + 1;
            cell.getNames().put(columnDef.getName(), Integer.valueOf(index));
            index = nextIndex;
        }
    }

    /**
     * Replaces the schema that every size and match method reads.
     */
    protected final void setColumns(@NotNull TableSchema columns) {
        columns$delegate.setValue(this, $$delegatedProperties[0], columns);
    }
}
