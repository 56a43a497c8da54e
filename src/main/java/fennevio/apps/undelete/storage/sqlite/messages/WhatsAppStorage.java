/*
 * Specialises the message pattern for a table named messages in a database named msgstore.db,
 * anchoring the allowed shift at the key_remote_jid column. Each constructor loads the schema
 * through the base and sets the schema's position to that column's index. It throws a
 * RuntimeException if the column is absent, then searches for a data column without keeping the
 * result. matches accepts a cell that has a timestamp and at least one of the data and
 * media_caption values. The Companion exposes these names plus key_from_me, which matching does
 * not read.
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

public final class WhatsAppStorage extends MessageStorage {

    @NotNull
    public static final Companion Companion = new Companion(null);

    /**
     * TABLE_NAME selects the table for the base schema load; the column names drive the lookups
     * here and in matches, and the Companion returns each of them.
     */
    private static final String TABLE_NAME = "messages";
    private static final String CAPTION_COLUMN = "media_caption";
    private static final String DATABASE_NAME = "msgstore.db";
    private static final String DATA_COLUMN = "data";
    private static final String FROM_ME_COLUMN = "key_from_me";
    private static final String TIMESTAMP_COLUMN = "timestamp";
    private static final String REMOTE_JID_COLUMN = "key_remote_jid";

    /**
     * Loads the schema from a file path and anchors it at the first column named key_remote_jid.
     * With that column at index 1, only shifts 0 and 1 are allowed and getMinSerials is the column
     * count minus 1.
     */
    public WhatsAppStorage(@NotNull String path) throws IOException {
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
        } while (!Intrinsics.areEqual(((ColumnDef) element).getName(), REMOTE_JID_COLUMN));
        ColumnDef remoteJidColumn = (ColumnDef) element;
        if (remoteJidColumn == null) {
            throw new RuntimeException("Can't find data field in database!");
        }
        columns.setPosition(remoteJidColumn.getIndex());
        Iterator dataIterator = getColumns().getColumns().iterator();
        Object dataElement;
        do {
            if (!dataIterator.hasNext()) {
                dataElement = null;
                break;
            }
            dataElement = dataIterator.next();
        } while (!Intrinsics.areEqual(((ColumnDef) dataElement).getName(), DATA_COLUMN));
        ColumnDef dataColumn = (ColumnDef) dataElement;
        // the looked-up value is not stored
        if (dataColumn != null) {
            dataColumn.getIndex();
        } else {
            getMinSerials();
        }
    }

    /**
     * Static accessors returning the private constants, read by the matching Companion getters.
     */
    public static final String access$getRemoteJidColumn$cp() {
        return REMOTE_JID_COLUMN;
    }

    public static final String access$getDataColumn$cp() {
        return DATA_COLUMN;
    }

    public static final String access$getCaptionColumn$cp() {
        return CAPTION_COLUMN;
    }

    public static final String access$getFromMeColumn$cp() {
        return FROM_ME_COLUMN;
    }

    public static final String access$getTimestampColumn$cp() {
        return TIMESTAMP_COLUMN;
    }

    public static final String access$getDatabaseName$cp() {
        return DATABASE_NAME;
    }

    public static final String access$getTableName$cp() {
        return TABLE_NAME;
    }

    /**
     * A cell passes when the base accepts it, data or media_caption is non-null, and timestamp is
     * non-null. A caption-only message with a timestamp passes, data without a timestamp fails,
     * and a cell with neither text column fails whatever its timestamp.
     */
    @Override
    public boolean matches(@NotNull Cell cell) {
        if (!super.matches(cell)) {
            return false;
        }
        if (cell.get(DATA_COLUMN) != null || cell.get(CAPTION_COLUMN) != null) {
            return cell.get(TIMESTAMP_COLUMN) != null;
        }
        return false;
    }

    /**
     * Returns the schema's column count, the same figure the base uses, so the length and serial
     * bounds cover every column.
     */
    @Override
    public int getMaxSerials() {
        return getColumns().getCount();
    }

    /**
     * Remote variant with identical steps; the schema is read through a RemoteDatabase, and
     * loading errors surface as RemoteException.
     */
    public WhatsAppStorage(@NotNull RemoteDatabase db) throws RemoteException {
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
        } while (!Intrinsics.areEqual(((ColumnDef) element).getName(), REMOTE_JID_COLUMN));
        ColumnDef remoteJidColumn = (ColumnDef) element;
        if (remoteJidColumn == null) {
            throw new RuntimeException("Can't find data field in database!");
        }
        columns.setPosition(remoteJidColumn.getIndex());
        Iterator dataIterator = getColumns().getColumns().iterator();
        Object dataElement;
        do {
            if (!dataIterator.hasNext()) {
                dataElement = null;
                break;
            }
            dataElement = dataIterator.next();
        } while (!Intrinsics.areEqual(((ColumnDef) dataElement).getName(), DATA_COLUMN));
        ColumnDef dataColumn = (ColumnDef) dataElement;
        // the looked-up value is not stored
        if (dataColumn != null) {
            dataColumn.getIndex();
        } else {
            getMinSerials();
        }
    }

    /**
     * Static holder whose getters expose the names; its single instance is
     * WhatsAppStorage.Companion.
     */
    public static final class Companion {
        private Companion() {}

        @NotNull
        public final String getRemoteJidColumn() {
            return WhatsAppStorage.access$getRemoteJidColumn$cp();
        }

        @NotNull
        public final String getDataColumn() {
            return WhatsAppStorage.access$getDataColumn$cp();
        }

        @NotNull
        public final String getCaptionColumn() {
            return WhatsAppStorage.access$getCaptionColumn$cp();
        }

        @NotNull
        public final String getFromMeColumn() {
            return WhatsAppStorage.access$getFromMeColumn$cp();
        }

        @NotNull
        public final String getTimestampColumn() {
            return WhatsAppStorage.access$getTimestampColumn$cp();
        }

        @NotNull
        public final String getDatabaseName() {
            return WhatsAppStorage.access$getDatabaseName$cp();
        }

        @NotNull
        public final String getTableName() {
            return WhatsAppStorage.access$getTableName$cp();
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
