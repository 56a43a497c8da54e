/*
 * Specialises the message pattern for a table named messages in a database named viber_messages,
 * anchoring the allowed shift at the address column. Each constructor loads the schema through the
 * base and sets the schema's position to the address column's index. It throws a RuntimeException
 * when that column is missing, then searches for a body column without keeping the result. matches
 * accepts only cells with both a body and an address. The Companion exposes the table, database
 * and column names, including a description column that matching does not read.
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

public final class ViberStorage extends MessageStorage {

    @NotNull
    public static final Companion Companion = new Companion(null);

    /**
     * TABLE_NAME is handed to the base to choose the table whose columns form the schema; the
     * others are lookup names also returned by the Companion.
     */
    private static final String TABLE_NAME = "messages";
    private static final String ADDRESS_COLUMN = "address";
    private static final String DATABASE_NAME = "viber_messages";
    private static final String BODY_COLUMN = "body";
    private static final String DATE_COLUMN = "date";
    private static final String TYPE_COLUMN = "type";
    private static final String DESCRIPTION_COLUMN = "description";

    /**
     * Loads the schema from a file path and anchors it at the first column named address. With
     * address at index 4, the position becomes 4, shifts of 0 to 4 are permitted, and
     * getMinSerials is the column count minus 4.
     */
    public ViberStorage(@NotNull String path) throws IOException {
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
        Iterator bodyIterator = getColumns().getColumns().iterator();
        Object bodyElement;
        do {
            if (!bodyIterator.hasNext()) {
                bodyElement = null;
                break;
            }
            bodyElement = bodyIterator.next();
        } while (!Intrinsics.areEqual(((ColumnDef) bodyElement).getName(), BODY_COLUMN));
        ColumnDef bodyColumn = (ColumnDef) bodyElement;
        // the looked-up value is not stored
        if (bodyColumn != null) {
            bodyColumn.getIndex();
        } else {
            getMinSerials();
        }
    }

    /**
     * Static accessors returning the private constants, read by the matching Companion getters.
     */
    public static final String access$getAddressColumn$cp() {
        return ADDRESS_COLUMN;
    }

    public static final String access$getBodyColumn$cp() {
        return BODY_COLUMN;
    }

    public static final String access$getDescriptionColumn$cp() {
        return DESCRIPTION_COLUMN;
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
     * Keeps a cell only when the base check passes and both body and address hold values;
     * description is not consulted, so a row carrying only a description is rejected.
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
     * Returns the schema's column count, the same figure the base uses, so getLength,
     * getMinSerials and getSerialSize follow the full column list.
     */
    @Override
    public int getMaxSerials() {
        return getColumns().getCount();
    }

    /**
     * Remote variant with identical steps; the schema comes through a RemoteDatabase, and loading
     * errors surface as RemoteException.
     */
    public ViberStorage(@NotNull RemoteDatabase db) throws RemoteException {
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
        Iterator bodyIterator = getColumns().getColumns().iterator();
        Object bodyElement;
        do {
            if (!bodyIterator.hasNext()) {
                bodyElement = null;
                break;
            }
            bodyElement = bodyIterator.next();
        } while (!Intrinsics.areEqual(((ColumnDef) bodyElement).getName(), BODY_COLUMN));
        ColumnDef bodyColumn = (ColumnDef) bodyElement;
        // the looked-up value is not stored
        if (bodyColumn != null) {
            bodyColumn.getIndex();
        } else {
            getMinSerials();
        }
    }

    /**
     * Static holder whose getters expose the names; its single instance is ViberStorage.Companion.
     */
    public static final class Companion {
        private Companion() {}

        @NotNull
        public final String getAddressColumn() {
            return ViberStorage.access$getAddressColumn$cp();
        }

        @NotNull
        public final String getBodyColumn() {
            return ViberStorage.access$getBodyColumn$cp();
        }

        @NotNull
        public final String getDescriptionColumn() {
            return ViberStorage.access$getDescriptionColumn$cp();
        }

        @NotNull
        public final String getDateColumn() {
            return ViberStorage.access$getDateColumn$cp();
        }

        @NotNull
        public final String getTypeColumn() {
            return ViberStorage.access$getTypeColumn$cp();
        }

        @NotNull
        public final String getDatabaseName() {
            return ViberStorage.access$getDatabaseName$cp();
        }

        @NotNull
        public final String getTableName() {
            return ViberStorage.access$getTableName$cp();
        }

        /**
         * Ignores its marker argument and delegates to the private constructor; the Companion
         * field is built through it with null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
