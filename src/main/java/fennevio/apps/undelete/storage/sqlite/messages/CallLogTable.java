/*
 * Call-log table accessor. On construction, from a remote handle or a database path, it locates
 * the column named "type" in the table's schema and records that column's cid as the schema
 * position, failing if the column is absent. matches narrows the inherited row test to rows with a
 * number value. The Companion exposes the database file names, the table and column names, and
 * readers that pull date, duration, type and number out of a Record, giving zero or an empty
 * string for absent or mistyped values.
 */
package fennevio.apps.undelete.storage.sqlite.messages;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.sqlite.Cell;
import fennevio.apps.undelete.storage.sqlite.Record;
import fennevio.apps.undelete.storage.svc.remote.RemoteDatabase;

import java.io.IOException;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CallLogTable extends MessageStorage {
    @NotNull
    private static final String dateColumn;
    @NotNull
    private static final String durationColumn;
    @NotNull
    private static final String numberColumn;
    @NotNull
    private static final String typeColumn;
    @NotNull
    private static final String callLogDbName;
    @NotNull
    private static final String contactsDbName;
    @NotNull
    private static final String tableName;
    /**
     * Holder for the name getters and record readers; it reaches the private constants through the
     * access$ bridges below.
     */
    @NotNull
    public static final Companion Companion;

    @Override
    public boolean matches(@NotNull Cell cell) {
        Intrinsics.checkNotNullParameter(cell, "cell");
        // Requires a non-null number value in addition to the inherited check, so rows without a
        // number are rejected even when the parent accepts them.
        return super.matches(cell) && cell.get(numberColumn) != null;
    }

    /**
     * Linear scan of the schema's definitions that stops at the first whose name equals "type";
     * its cid, not its list position, becomes the schema position. Throws RuntimeException when no
     * such column exists, so no instance is left without a position.
     */
    public CallLogTable(@NotNull RemoteDatabase db) throws RemoteException {
        super(db, tableName);
        Intrinsics.checkNotNullParameter(db, "db");
        TableSchema schema = this.getColumns();
        Iterator<ColumnDef> iterator = this.getColumns().getColumns().iterator();

        Object found;
        do {
            if (!iterator.hasNext()) {
                found = null;
                break;
            }

            Object element = iterator.next();
            if (Intrinsics.areEqual(((ColumnDef) element).getName(), typeColumn)) {
                found = element;
                break;
            }
        } while (true);

        ColumnDef column = (ColumnDef) found;

        if (column != null) {
            // setPosition receives the cid; for example, if "type" has cid 3, position becomes 3.
            schema.setPosition(column.getIndex());
        } else {
            throw new RuntimeException("Can't find address field in database!");
        }
    }

    /**
     * Same lookup as the remote constructor, over a schema read from a local database path.
     */
    public CallLogTable(@NotNull String db) throws IOException {
        super(db, tableName);
        Intrinsics.checkNotNullParameter(db, "db");
        TableSchema schema = this.getColumns();
        Iterator<ColumnDef> iterator = this.getColumns().getColumns().iterator();

        Object found;
        do {
            if (!iterator.hasNext()) {
                found = null;
                break;
            }

            Object element = iterator.next();
            if (Intrinsics.areEqual(((ColumnDef) element).getName(), typeColumn)) {
                found = element;
                break;
            }
        } while (true);

        ColumnDef column = (ColumnDef) found;

        if (column != null) {
            schema.setPosition(column.getIndex());
        } else {
            throw new RuntimeException("Can't find address field in database!");
        }
    }

    static {
        // The Companion is created before these assignments, but it reads the fields only when its
        // getters are called, after this block has finished.
        Companion = new Companion((DefaultConstructorMarker) null);
        contactsDbName = "contacts2.db";
        callLogDbName = "calllog.db";
        tableName = "calls";
        numberColumn = "number";
        typeColumn = "type";
        durationColumn = "duration";
        dateColumn = "date";
    }

    /**
     * Static bridges that let the nested Companion read the private constants.
     */
    public static final String access$getDateColumn$cp() {
        return dateColumn;
    }

    public static final String access$getDurationColumn$cp() {
        return durationColumn;
    }

    public static final String access$getNumberColumn$cp() {
        return numberColumn;
    }

    public static final String access$getTypeColumn$cp() {
        return typeColumn;
    }

    public static final String access$getCallLogDbName$cp() {
        return callLogDbName;
    }

    public static final String access$getContactsDbName$cp() {
        return contactsDbName;
    }

    public static final String access$getTableName$cp() {
        return tableName;
    }

    public static final class Companion {
        @NotNull
        public final String getDateColumn() {
            return access$getDateColumn$cp();
        }

        @NotNull
        public final String getDurationColumn() {
            return access$getDurationColumn$cp();
        }

        @NotNull
        public final String getNumberColumn() {
            return access$getNumberColumn$cp();
        }

        @NotNull
        public final String getTypeColumn() {
            return access$getTypeColumn$cp();
        }

        @NotNull
        public final String getCallLogDbName() {
            return access$getCallLogDbName$cp();
        }

        @NotNull
        public final String getContactsDbName() {
            return access$getContactsDbName$cp();
        }

        @NotNull
        public final String getTableName() {
            return access$getTableName$cp();
        }

        /**
         * Returns the date value as a long, or 0 when the column is missing or not numeric;
         * readDuration below follows the same rule.
         */
        public final long readDate(@NotNull Record cell) {
            Intrinsics.checkNotNullParameter(cell, "cell");
            Object value = cell.get(this.getDateColumn());
            Number number = (Number) (value instanceof Number ? value : null);
            return number != null ? number.longValue() : 0L;
        }

        public final long readDuration(@NotNull Record cell) {
            Intrinsics.checkNotNullParameter(cell, "cell");
            Object value = cell.get(this.getDurationColumn());
            Number number = (Number) (value instanceof Number ? value : null);
            return number != null ? number.longValue() : 0L;
        }

        /**
         * intValue keeps only the low 32 bits of a wider number; for example, a stored long
         * 4294967298 reads as 2.
         */
        public final int readType(@NotNull Record cell) {
            Intrinsics.checkNotNullParameter(cell, "cell");
            Object value = cell.get(this.getTypeColumn());
            Number number = (Number) (value instanceof Number ? value : null);
            return number != null ? number.intValue() : 0;
        }

        /**
         * Accepts only a String value; a numeric number value yields the empty string rather than
         * its digits.
         */
        @NotNull
        public final String readNumber(@NotNull Record cell) {
            Intrinsics.checkNotNullParameter(cell, "cell");
            Object value = cell.get(this.getNumberColumn());

            String number = (String) (value instanceof String ? value : null);

            if (number == null) number = "";

            return number;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
