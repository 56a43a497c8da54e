/*
 * Adapts the message restore screen to WhatsApp message data. It names the WhatsApp database and
 * file type, opens storage from a file path or a remote database, and reads the whole message
 * table through a local or remote cursor. Each row becomes a RestoreItem whose map holds data,
 * from_me, remote JID and timestamp values. The accessors read those keys back to produce the
 * contact, grouping key, display text, folder and time. Item ids in both parse paths come from the
 * one counter given by getIdCounter.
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
import fennevio.apps.undelete.storage.sqlite.messages.WhatsAppStorage;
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
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.log.TinyLogger;
import tiny.lib.phone.contacts.NumberUtils;

public final class WhatsAppRestoreFragment
        extends MessageRestoreFragment {
    /**
     * One-element array returned by getFileTypes, listing WhatsApp messages as the only file type
     * this screen handles.
     */
    @NotNull
    private final FileType[] fileTypes;
    /**
     * Holds the WhatsApp database name returned by getDatabaseName; it is set once per instance.
     */
    @NotNull
    private final String prefKey;

    public WhatsAppRestoreFragment() {
        this.fileTypes = (FileType[]) new FileType[]{FileType.WHATSAPP_MESSAGES};
        this.prefKey = WhatsAppStorage.Companion.getDatabaseName();
    }

    @Override
    @NotNull
    protected Cursor queryCursor(@NotNull SQLiteDatabase db) {
        // Selects every column of the WhatsApp table with null selection arguments and returns the
        // cursor open, without closing it.
        Cursor cursor = db.rawQuery("SELECT * FROM " + WhatsAppStorage.Companion.getTableName(), null);
        return cursor;
    }

    @Override
    @NotNull
    protected RemoteCursor openVolumeSession(@NotNull RemoteDatabase db)
            throws RemoteException {
        // Builds "SELECT * FROM " plus the table name and runs it remotely with an empty argument
        // array. The parse methods then locate columns by name.
        RemoteDatabase remoteDatabase = db;
        String str = "SELECT * FROM ";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str);
        stringBuilder.append(WhatsAppStorage.Companion.getTableName());
        return remoteDatabase.rawQuery(stringBuilder.toString(), new String[0]);
    }

    @Override
    @NotNull
    protected String getCellNumber(@NotNull Record item) {
        Object object = item.get(WhatsAppStorage.Companion.getRemoteJidColumn());
        if (!(object instanceof String)) {
            object = null;
        }
        String jid = (String) object;
        if (jid == null) {
            jid = "<unknown>";
        }
        return jid;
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
        Object object = cell.get(WhatsAppStorage.Companion.getRemoteJidColumn());
        if (!(object instanceof String)) {
            object = null;
        }
        String text = (String) object;
        if (text == null) {
            // Empty rather than a placeholder, so every record without a JID produces the same
            // empty key.
            text = "";
        }
        // The text is cut at the first "@" only when something precedes it. "12345@host" becomes
        // "12345" and "12345@" also becomes "12345", but "@host" stays whole because its first
        // piece is empty. Text with no "@" is returned unchanged.
        if (StringsKt.contains((CharSequence) text, (CharSequence) "@", false)) {
            List<String> list = new Regex("@").split(text, 0);
            if (list.size() > 0 && ((CharSequence) CollectionsKt.first(list)).length() > 0) {
                text = CollectionsKt.first(list);
            }
        }
        return text;
    }

    @Override
    @NotNull
    protected CharSequence getCellDisplayName(@NotNull Record item) {
        Object object = item.get(WhatsAppStorage.Companion.getDataColumn());
        if (!(object instanceof String)) {
            object = null;
        }
        String string = (String) object;
        if (string == null) {
            // Items built by parseCells here hold no caption entry, so this fallback only gives
            // text for records filled from elsewhere.
            Object caption = item.get(WhatsAppStorage.Companion.getCaptionColumn());
            if (!(caption instanceof String)) {
                caption = null;
            }
            string = (String) caption;
        }
        if (string == null) {
            string = "";
        }
        return string;
    }

    @Override
    @NotNull
    protected FolderType getFolderType(@NotNull Record item) {
        Object object = item.get(WhatsAppStorage.Companion.getFromMeColumn());
        if (!(object instanceof Integer)) {
            object = null;
        }
        int i = 0;
        Integer fromMe = (Integer) object;
        if (fromMe != null) {
            i = fromMe.intValue();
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
        // State is loaded after the base class has set up the view. The bundle is null when
        // nothing was saved.
        loadState(bundle);
    }

    @Override
    @NotNull
    protected String getDatabaseName() {
        return this.prefKey;
    }

    @Override
    protected void exportSelected() {
        // The event is logged before delegating, so it is recorded even if the base export fails
        // afterwards.
        FirebaseEventLogger.INSTANCE.logAppDataRestore("WhatsApp");
        super.exportSelected();
    }

    @Override
    @NotNull
    protected List<Record> parseCells(@NotNull RemoteCursor cursor)
            throws RemoteException {
        // Column positions are looked up by name once, before any row is read. The remote cursor's
        // calls may throw RemoteException.
        int textId = cursor.getColumnIndex(WhatsAppStorage.Companion.getDataColumn());
        int phoneId = cursor.getColumnIndex(WhatsAppStorage.Companion.getRemoteJidColumn());
        int dateId = cursor.getColumnIndex(WhatsAppStorage.Companion.getTimestampColumn());
        int typeId = cursor.getColumnIndex(WhatsAppStorage.Companion.getFromMeColumn());
        int baseId = cursor.getColumnIndex("_id");
        ArrayList cells = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                // The row's _id is the first argument, and the item's reported id is the next
                // counter value. from_me is boxed as an Integer and the timestamp as a Long.
                cells.add(new RestoreItem(cursor.getLong(baseId),
                        getIdCounter().incrementAndGet(),
                        MapsKt.mapOf(TuplesKt.to(WhatsAppStorage.Companion.getDataColumn(), cursor.getString(textId)),
                                TuplesKt.to(WhatsAppStorage.Companion.getFromMeColumn(), Integer.valueOf(cursor.getInt(typeId))),
                                TuplesKt.to(WhatsAppStorage.Companion.getRemoteJidColumn(), cursor.getString(phoneId)),
                                TuplesKt.to(WhatsAppStorage.Companion.getTimestampColumn(), Long.valueOf(cursor.getLong(dateId))))));
            } while (cursor.moveToNext());
        }
        // The ArrayList itself is returned, not a copy as in the Viber fragment. An empty cursor
        // yields an empty list.
        List messages = (List) cells;
        if (TinyLogger.debugEnabled) {
            LogExtensions.logDebugSelf(this, "Found " + messages.size() + " existing messages", null);
        }
        return messages;
    }

    @Override
    protected long getCellTimestamp(@NotNull Record item) {
        // Any Number is accepted, including the Long stored by parseCells. A missing or
        // non-numeric timestamp gives 0.
        Object object = item.get(WhatsAppStorage.Companion.getTimestampColumn());
        if (!(object instanceof Number)) {
            object = null;
        }
        Number number = (Number) object;
        return number != null ? number.longValue() : 0;
    }

    @Override
    @NotNull
    protected List<Record> parseCells(@NotNull Cursor cursor) {
        int textId = cursor.getColumnIndex(WhatsAppStorage.Companion.getDataColumn());
        int phoneId = cursor.getColumnIndex(WhatsAppStorage.Companion.getRemoteJidColumn());
        int dateId = cursor.getColumnIndex(WhatsAppStorage.Companion.getTimestampColumn());
        int typeId = cursor.getColumnIndex(WhatsAppStorage.Companion.getFromMeColumn());
        int baseId = cursor.getColumnIndex("_id");
        ArrayList cells = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                cells.add(new RestoreItem(cursor.getLong(baseId),
                        getIdCounter().incrementAndGet(),
                        MapsKt.mapOf(TuplesKt.to(WhatsAppStorage.Companion.getDataColumn(), cursor.getString(textId)),
                                TuplesKt.to(WhatsAppStorage.Companion.getFromMeColumn(), Integer.valueOf(cursor.getInt(typeId))),
                                TuplesKt.to(WhatsAppStorage.Companion.getRemoteJidColumn(), cursor.getString(phoneId)),
                                TuplesKt.to(WhatsAppStorage.Companion.getTimestampColumn(), Long.valueOf(cursor.getLong(dateId))))));
            } while (cursor.moveToNext());
        }
        // The collected ArrayList is returned directly. When moveToFirst finds no rows, it is
        // empty.
        List messages = (List) cells;
        if (TinyLogger.debugEnabled) {
            LogExtensions.logDebugSelf(this, "Found " + messages.size() + " messages", null);
        }
        return messages;
    }

    @Override
    @NotNull
    protected MessageStorage openDb(@NotNull File file)
            throws IOException {
        WhatsAppStorage.Companion companion = WhatsAppStorage.Companion;
        String absolutePath = file.getAbsolutePath();
        // Builds storage on the file's absolute path, while createStorage below wraps a remote
        // database handle instead.
        return new WhatsAppStorage(absolutePath);
    }

    @Override
    @NotNull
    protected MessageStorage createStorage(@NotNull RemoteDatabase db)
            throws RemoteException {
        return new WhatsAppStorage(db);
    }
}
