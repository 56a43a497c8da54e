/*
 * Adapts the message restore screen to Viber message data. It names the Viber database and file
 * type, opens storage either on a file path or on a remote database, and reads the whole Viber
 * table through a local or remote cursor. Each row becomes a RestoreItem whose map holds body,
 * type, address and date. The accessor methods read those same keys back to produce the contact
 * number, grouping key, display text, folder and timestamp. Both parse methods draw item ids from
 * the one counter given by getIdCounter.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.sqlite.Record;
import fennevio.apps.undelete.storage.sqlite.messages.MessageStorage;
import fennevio.apps.undelete.storage.sqlite.messages.SmsStorage;
import fennevio.apps.undelete.storage.sqlite.messages.ViberStorage;
import fennevio.apps.undelete.storage.svc.remote.RemoteCursor;
import fennevio.apps.undelete.storage.svc.remote.RemoteDatabase;
import fennevio.apps.undelete.util.FirebaseEventLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.log.TinyLogger;
import tiny.lib.phone.contacts.NumberUtils;

public final class ViberRestoreFragment
        extends MessageRestoreFragment {
    /**
     * One-element array returned by getFileTypes, naming the Viber message database as the only
     * file type handled here.
     */
    @NotNull
    private final FileType[] fileTypes;
    /**
     * Holds the Viber database name that getDatabaseName returns; it is set once in the
     * constructor.
     */
    @NotNull
    private final String prefKey;

    public ViberRestoreFragment() {
        this.fileTypes = (FileType[]) new FileType[]{FileType.VIBER_MESSAGES_DB};
        this.prefKey = ViberStorage.Companion.getDatabaseName();
    }

    @Override
    @NotNull
    protected MessageStorage createStorage(@NotNull RemoteDatabase db)
            throws RemoteException {
        return new ViberStorage(db);
    }

    @Override
    @NotNull
    protected RemoteCursor openVolumeSession(@NotNull RemoteDatabase db)
            throws RemoteException {
        // Runs "SELECT * FROM " plus the Viber table name with no bind arguments, so the remote
        // cursor carries every column, which the parse methods then find by name.
        RemoteDatabase remoteDatabase = db;
        String str = "SELECT * FROM ";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str);
        stringBuilder.append(ViberStorage.Companion.getTableName());
        return remoteDatabase.rawQuery(stringBuilder.toString(), new String[0]);
    }

    @Override
    @NotNull
    protected String getCellNumber(@NotNull Record item) {
        Object object = item.get(ViberStorage.Companion.getAddressColumn());
        if (!(object instanceof String)) {
            object = null;
        }
        String address = (String) object;
        if (address == null) {
            address = "<unknown>";
        }
        return address;
    }

    @Override
    @NotNull
    protected String getNormalizedKey(@NotNull String address) {
        address = NumberUtils.normalizeNumber(address);
        return address;
    }

    @Override
    @NotNull
    protected String getCellKey(@NotNull Record cell) {
        Object object = cell.get(ViberStorage.Companion.getAddressColumn());
        if (!(object instanceof String)) {
            object = null;
        }
        String address = (String) object;
        if (address == null) {
            // An empty string rather than a placeholder, so every record without an address yields
            // the same empty key.
            address = "";
        }
        return address;
    }

    @Override
    @NotNull
    protected CharSequence getCellDisplayName(@NotNull Record item) {
        Object object = item.get(ViberStorage.Companion.getBodyColumn());
        CharSequence charSequence;
        if (!(object instanceof String)) {
            object = null;
        }
        String body = (String) object;
        // Items built by parseCells in this class hold no description entry, so for them this
        // lookup returns null and only the body is shown.
        Object object2 = item.get(ViberStorage.Companion.getDescriptionColumn());
        if (!(object2 instanceof String)) {
            object2 = null;
        }
        String description = (String) object2;
        if (body != null && description != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(body);
            stringBuilder.append("\n");
            stringBuilder.append(description);
            charSequence = stringBuilder.toString();
        } else if (body != null) {
            charSequence = body;
        } else if (description != null) {
            charSequence = description;
        } else {
            charSequence = "";
        }
        return charSequence;
    }

    @Override
    @NotNull
    protected FolderType getFolderType(@NotNull Record item) {
        Object object = item.get(ViberStorage.Companion.getTypeColumn());
        if (!(object instanceof Integer)) {
            object = null;
        }
        int i = 0;
        Integer folder = (Integer) object;
        if (folder != null) {
            i = folder.intValue();
        }
        return i != 0 ? FolderType.OutBox : FolderType.Inbox;
    }

    @Override
    @NotNull
    protected FileType[] getFileTypes() {
        return this.fileTypes;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Saved state is loaded only after the base class has set up the view. The bundle is null
        // when there is no saved state.
        loadState(bundle);
    }

    @Override
    @NotNull
    protected String getDatabaseName() {
        return this.prefKey;
    }

    @Override
    protected void exportSelected() {
        // The event is logged before delegating, so it is recorded even if the base export then
        // fails.
        FirebaseEventLogger.INSTANCE.logAppDataRestore("Viber");
        super.exportSelected();
    }

    @Override
    @NotNull
    protected MessageStorage openDb(@NotNull File file)
            throws IOException {
        ViberStorage.Companion companion = ViberStorage.Companion;
        String absolutePath = file.getAbsolutePath();
        // Opens storage directly on the file's absolute path, unlike createStorage, which wraps a
        // remote database handle.
        return new ViberStorage(absolutePath);
    }

    @Override
    protected long getCellTimestamp(@NotNull Record item) {
        Object object = item.get(ViberStorage.Companion.getDateColumn());
        if (!(object instanceof Number)) {
            object = null;
        }
        Number number = (Number) object;
        return number != null ? number.longValue() : 0;
    }

    @Override
    @NotNull
    protected List<Record> parseCells(@NotNull Cursor cursor) {
        // Column positions are found by name once, before the loop, rather than on every row.
        int textId = cursor.getColumnIndex(ViberStorage.Companion.getBodyColumn());
        int phoneId = cursor.getColumnIndex(ViberStorage.Companion.getAddressColumn());
        int dateId = cursor.getColumnIndex(ViberStorage.Companion.getDateColumn());
        int typeId = cursor.getColumnIndex(ViberStorage.Companion.getTypeColumn());
        // The row's _id goes in as RestoreItem's first argument, while the id the item reports
        // comes from the shared counter, one increment per row.
        int baseId = cursor.getColumnIndex("_id");
        ArrayList cells = new ArrayList();
        // An empty cursor makes moveToFirst return false, so an empty list is returned.
        if (cursor.moveToFirst()) {
            // Rows read here are keyed by the Viber storage columns
            do {
                // The type is boxed as an Integer and the date as a Long, matching the checks in
                // getFolderType and getCellTimestamp.
                cells.add(new RestoreItem(cursor.getLong(baseId),
                        getIdCounter().incrementAndGet(),
                        MapsKt.mapOf(TuplesKt.to(ViberStorage.Companion.getBodyColumn(), cursor.getString(textId)),
                                TuplesKt.to(ViberStorage.Companion.getTypeColumn(), Integer.valueOf(cursor.getInt(typeId))),
                                TuplesKt.to(ViberStorage.Companion.getAddressColumn(), cursor.getString(phoneId)),
                                TuplesKt.to(ViberStorage.Companion.getDateColumn(), Long.valueOf(cursor.getLong(dateId))))));
            } while (cursor.moveToNext());
        }
        // toList copies the collected rows into a new list, which is what the caller receives.
        List messages = CollectionsKt.toList((Iterable) cells);
        // The log text is built only when debug logging is on.
        if (TinyLogger.debugEnabled) {
            LogExtensions.logDebugSelf(this, "Found " + messages.size() + " existing messages", null);
        }
        return messages;
    }

    @Override
    @NotNull
    protected List<Record> parseCells(@NotNull RemoteCursor cursor)
            throws RemoteException {
        // Same mapping as the local parser, but over a RemoteCursor whose calls may throw
        // RemoteException. The rows carry the same keys, so the accessors treat both sources
        // alike.
        int textId = cursor.getColumnIndex(ViberStorage.Companion.getBodyColumn());
        int phoneId = cursor.getColumnIndex(ViberStorage.Companion.getAddressColumn());
        int dateId = cursor.getColumnIndex(ViberStorage.Companion.getDateColumn());
        int typeId = cursor.getColumnIndex(ViberStorage.Companion.getTypeColumn());
        int baseId = cursor.getColumnIndex("_id");
        ArrayList cells = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                cells.add(new RestoreItem(cursor.getLong(baseId),
                        getIdCounter().incrementAndGet(),
                        MapsKt.mapOf(TuplesKt.to(ViberStorage.Companion.getBodyColumn(), cursor.getString(textId)),
                                TuplesKt.to(ViberStorage.Companion.getTypeColumn(), Integer.valueOf(cursor.getInt(typeId))),
                                TuplesKt.to(ViberStorage.Companion.getAddressColumn(), cursor.getString(phoneId)),
                                TuplesKt.to(ViberStorage.Companion.getDateColumn(), Long.valueOf(cursor.getLong(dateId))))));
            } while (cursor.moveToNext());
        }
        List messages = CollectionsKt.toList((Iterable) cells);
        if (TinyLogger.debugEnabled) {
            LogExtensions.logDebugSelf(this, "Found " + messages.size() + " messages", null);
        }
        return messages;
    }

    @Override
    @NotNull
    protected Cursor queryCursor(@NotNull SQLiteDatabase db) {
        // Passes null selection arguments and reads every column of the Viber table. The cursor is
        // returned open and is not closed here.
        Cursor cursor = db.rawQuery("SELECT * FROM " + ViberStorage.Companion.getTableName(), null);
        return cursor;
    }
}
