/*
 * Specialises the message pattern for the table named sms, pinning the schema's position to the
 * address column so the allowed shift ends there. matches accepts only cells that carry both a
 * body and an address. Each constructor lets the base load the schema, then searches it by name
 * and throws a RuntimeException if no address column exists. The table, database and column names
 * are exposed as constants through the Companion.
 */
package fennevio.apps.undelete.storage.sqlite.messages;

import android.os.RemoteException;

import java.io.IOException;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import fennevio.apps.undelete.storage.sqlite.Cell;
import fennevio.apps.undelete.storage.svc.remote.RemoteDatabase;

import org.jetbrains.annotations.NotNull;

public final class SmsStorage extends MessageStorage {

    @NotNull
    public static final Companion Companion = new Companion(null);

    /**
     * Exact strings used for the table selection and column lookups, and returned by the Companion
     * getters.
     */
    private static final String TABLE_NAME = "sms";
    private static final String ADDRESS_COLUMN = "address";
    private static final String DATABASE_NAME = "mmssms.db";
    private static final String BODY_COLUMN = "body";
    private static final String DATE_COLUMN = "date";
    private static final String TYPE_COLUMN = "type";

    /**
     * Lets the base load and adjust the schema from a database file, then sets the schema's
     * position to the index of the first column named address, which becomes getMaxShift. If
     * address has index 2, shifts 0 to 2 are allowed and getMinSerials is the column count minus
     * 2.
     */
    public SmsStorage(@NotNull String path) throws IOException {
        super(path, TABLE_NAME);
        TableSchema columns = getColumns();
        Iterator iterator = getColumns().getColumns().iterator();
        Object element;
        do {
            if (!iterator.hasNext()) {
                element = null;
                break;
            }
            element = iterator.next();
        } while (!Intrinsics.areEqual(((ColumnDef) element).getName(), ADDRESS_COLUMN));
        ColumnDef addressColumn = (ColumnDef) element;
        if (addressColumn == null) {
            throw new RuntimeException("Can't find address field in database!");
        }
        columns.setPosition(addressColumn.getIndex());
    }

    /**
     * Static accessors returning the private constants; each Companion getter reads through one of
     * them.
     */
    public static final String access$getAddressColumn$cp() {
        return ADDRESS_COLUMN;
    }

    public static final String access$getBodyColumn$cp() {
        return BODY_COLUMN;
    }

    public static final String access$getDateColumn$cp() {
        return DATE_COLUMN;
    }

    public static final String access$getTypeColumn$cp() {
        return TYPE_COLUMN;
    }

    public static final String access$getDatabaseName$cp() {
        return DATABASE_NAME;
    }

    public static final String access$getTableName$cp() {
        return TABLE_NAME;
    }

    /**
     * Requires the base check plus non-null body and address values, so a row with a body but no
     * address is rejected.
     */
    @Override
    public boolean matches(@NotNull Cell cell) {
        if (!super.matches(cell)) {
            return false;
        }
        if (cell.get(BODY_COLUMN) != null) {
            return cell.get(ADDRESS_COLUMN) != null;
        }
        return false;
    }

    /**
     * Same steps as the file-path constructor, but the schema is read through a RemoteDatabase and
     * failures surface as RemoteException.
     */
    public SmsStorage(@NotNull RemoteDatabase db) throws RemoteException {
        super(db, TABLE_NAME);
        TableSchema columns = getColumns();
        Iterator iterator = getColumns().getColumns().iterator();
        Object element;
        do {
            if (!iterator.hasNext()) {
                element = null;
                break;
            }
            element = iterator.next();
        } while (!Intrinsics.areEqual(((ColumnDef) element).getName(), ADDRESS_COLUMN));
        ColumnDef addressColumn = (ColumnDef) element;
        if (addressColumn == null) {
            throw new RuntimeException("Can't find address field in database!");
        }
        columns.setPosition(addressColumn.getIndex());
    }

    public static final class Companion {
        private Companion() {}

        @NotNull
        public final String getAddressColumn() {
            return SmsStorage.access$getAddressColumn$cp();
        }

        @NotNull
        public final String getBodyColumn() {
            return SmsStorage.access$getBodyColumn$cp();
        }

        @NotNull
        public final String getDateColumn() {
            return SmsStorage.access$getDateColumn$cp();
        }

        @NotNull
        public final String getTypeColumn() {
            return SmsStorage.access$getTypeColumn$cp();
        }

        @NotNull
        public final String getDatabaseName() {
            return SmsStorage.access$getDatabaseName$cp();
        }

        @NotNull
        public final String getTableName() {
            return SmsStorage.access$getTableName$cp();
        }

        /**
         * Ignores its marker argument and delegates to the private constructor; the static
         * Companion field is built through it with null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
