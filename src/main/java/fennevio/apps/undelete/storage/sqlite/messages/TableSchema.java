package fennevio.apps.undelete.storage.sqlite.messages;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import fennevio.apps.undelete.storage.sqlite.ColumnAffinity;
import fennevio.apps.undelete.storage.svc.remote.RemoteCursor;
import fennevio.apps.undelete.storage.svc.remote.RemoteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.log.TinyLogger;

import org.jetbrains.annotations.NotNull;

/**
 * Column definitions of one table, sorted by cid. position is only set by callers.
 */
public final class TableSchema {
    /**
     * Exact-match lookup from declared type text to affinity; any other text, such as "integer" in
     * lower case or "VARCHAR(20)", falls back to Any in readColumns.
     */
    @NotNull
    private static final Map<String, ColumnAffinity> typeMap;
    @NotNull
    private ArrayList<ColumnDef> columns;
    private int count;
    private int position;

    @NotNull
    public final ArrayList<ColumnDef> getColumns() {
        return this.columns;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    protected final void readColumns(@NotNull Cursor pragmaCursor) {
        Intrinsics.checkNotNullParameter(pragmaCursor, "pragmaCursor");
        this.count = pragmaCursor.getCount();
        int nameIndex = pragmaCursor.getColumnIndexOrThrow("name");
        int typeIndex = pragmaCursor.getColumnIndexOrThrow("type");
        int cidIndex = pragmaCursor.getColumnIndexOrThrow("cid");
        int notNullIndex = pragmaCursor.getColumnIndexOrThrow("notnull");
        int defaultIndex = pragmaCursor.getColumnIndexOrThrow("dflt_value");
        if (TinyLogger.debugEnabled) {
            LogExtensions.logDebugSelf(this, "pragma count: " + this.count, (Throwable) null);
        }

        ArrayList<ColumnDef> definitions = new ArrayList<>();

        ColumnAffinity affinity;
        ColumnAffinity type;
        if (pragmaCursor.moveToFirst()) {
            do {
                String name = pragmaCursor.getString(nameIndex);
                affinity = (ColumnAffinity) typeMap.get(pragmaCursor.getString(typeIndex));
                int index = pragmaCursor.getInt(cidIndex);
                boolean nullable = pragmaCursor.getInt(notNullIndex) == 0;
                // Only whether a default exists is kept, not the default's value.
                boolean haveDefault = !pragmaCursor.isNull(defaultIndex);
                if (affinity != null) {
                    type = affinity;
                } else {
                    type = ColumnAffinity.Any;
                }

                Intrinsics.checkNotNullExpressionValue(name, "name");
                ColumnDef definition = new ColumnDef(index, type, name, nullable, haveDefault);

                definitions.add(definition);
            } while (pragmaCursor.moveToNext());
        }


        // Definitions are collected first and then sorted by cid, so columns ends up in cid order
        // whatever the row order; they are appended after anything columns already holds.
        Iterator<ColumnDef> iterator = (Iterator<ColumnDef>) CollectionsKt
                .sortedWith(SequencesKt.asIterable(CollectionsKt.asSequence((Iterable) definitions)),
                        new IndexComparator()).iterator();

        while (iterator.hasNext()) {
            ColumnDef definition = iterator.next();

            if (TinyLogger.debugEnabled) {
                LogExtensions.logDebugSelf(this, "Adding definition: " + definition, (Throwable) null);
            }

            this.columns.add(definition);
        }

    }

    /**
     * Same as the Cursor version, for schemas read remotely.
     */
    protected final void readColumns(@NotNull RemoteCursor pragmaCursor) throws RemoteException {
        // Same steps as the local reader, but without the count log, and the name is not
        // null-checked before the ColumnDef is built.
        Intrinsics.checkNotNullParameter(pragmaCursor, "pragmaCursor");
        this.count = pragmaCursor.getCount();
        int nameIndex = pragmaCursor.getColumnIndex("name");
        int typeIndex = pragmaCursor.getColumnIndex("type");
        int cidIndex = pragmaCursor.getColumnIndex("cid");
        int notNullIndex = pragmaCursor.getColumnIndex("notnull");
        int defaultIndex = pragmaCursor.getColumnIndex("dflt_value");

        ArrayList<ColumnDef> definitions = new ArrayList<>();

        ColumnAffinity type;
        if (pragmaCursor.moveToFirst()) {
            do {
                String name = pragmaCursor.getString(nameIndex);
                ColumnAffinity affinity = (ColumnAffinity) typeMap.get(pragmaCursor.getString(typeIndex));
                int index = pragmaCursor.getInt(cidIndex);
                boolean nullable = pragmaCursor.getInt(notNullIndex) == 0;
                boolean haveDefault = !pragmaCursor.isNull(defaultIndex);
                if (affinity != null) {
                    type = affinity;
                } else {
                    type = ColumnAffinity.Any;
                }

                ColumnDef definition = new ColumnDef(index, type, name, nullable, haveDefault);

                definitions.add(definition);
            } while (pragmaCursor.moveToNext());
        }


        // Sorted by cid with IndexOrderComparator, which orders exactly like IndexComparator.
        Iterator<ColumnDef> iterator = (Iterator<ColumnDef>) CollectionsKt
                .sortedWith(SequencesKt.asIterable(CollectionsKt
                                .asSequence((Iterable) definitions)),
                        new IndexOrderComparator())
                .iterator();

        while (iterator.hasNext()) {
            ColumnDef definition = iterator.next();

            if (TinyLogger.debugEnabled) {
                LogExtensions.logDebugSelf(this, "Adding definition: " + definition, (Throwable) null);
            }

            this.columns.add(definition);
        }

    }

    /**
     * Opens the file with flag 1, SQLiteDatabase.OPEN_READONLY, so reading the schema does not
     * write to it; a file that cannot be opened throws before any cursor exists.
     */
    public TableSchema(@NotNull String db, @NotNull String tableName) throws IOException {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        this.columns = new ArrayList<>();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db, null, 1);
        Throwable databaseError = null;

        try {
            Cursor cursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            // A null cursor skips reading, leaving columns empty and count 0.
            if (cursor != null) {
                Throwable cursorError = null;

                try {
                    readColumns(cursor);
                    Unit result = Unit.INSTANCE;
                } catch (Throwable t) {
                    cursorError = t;
                    throw t;
                } finally {
                    // closeFinally closes the cursor before the database is closed, and on failure
                    // adds any close error to the original as a suppressed exception.
                    CloseableKt.closeFinally(cursor, cursorError);
                }

            }
        } catch (Throwable t) {
            databaseError = t;
            throw t;
        } finally {
            CloseableKt.closeFinally(database, databaseError);
        }

    }

    /**
     * Closes the remote cursor once on each path: quietly after an Exception from readColumns, in
     * the outer handler after an Error, and at the end after success.
     */
    public TableSchema(@NotNull RemoteDatabase db, @NotNull String tableName) throws RemoteException {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        this.columns = new ArrayList<>();
        RemoteCursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", new String[0]);
        boolean closed = false;

        try {
            try {
                readColumns(cursor);
                Unit result = Unit.INSTANCE;
            } catch (Exception e) {
                // Marks the cursor closed before trying, so the outer handler does not close it a
                // second time even if this close fails.
                closed = true;
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
                throw e;
            }
        } catch (Throwable t) {
            if (!closed) {
                // Reached only for Throwables that are not Exceptions; if this close throws, that
                // new exception propagates instead of t.
                cursor.close();
            }
            throw t;
        }
        cursor.close();

    }

    static {
        new TableSchema.Companion((DefaultConstructorMarker) null);
        // LONG maps to Integer just like INTEGER, REAL to Float, TEXT to String, BLOB to Blob and
        // NULL to Null.
        typeMap = MapsKt.mapOf(TuplesKt.to("INTEGER", ColumnAffinity.Integer), TuplesKt.to("TEXT", ColumnAffinity.String), TuplesKt.to("BLOB", ColumnAffinity.Blob), TuplesKt.to("REAL", ColumnAffinity.Float), TuplesKt.to("LONG", ColumnAffinity.Integer), TuplesKt.to("NULL", ColumnAffinity.Null));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
