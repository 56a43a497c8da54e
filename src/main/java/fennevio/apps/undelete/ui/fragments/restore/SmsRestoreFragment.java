/*
 * Provides the SMS form of a message restore screen. It opens an SmsStorage either over a copied
 * file or over a remote database, and selects every row of the SMS table. Each row becomes a
 * RestoreItem keyed by the storage's body, type, address and date column names, and the field
 * getters read those same keys back with fallbacks. The local Cursor parser returns every row and
 * is used to learn which messages already exist. The remote parser drops items already known or
 * selected. The action menu adds an export-to-file entry that opens an export dialog.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.sqlite.Record;
import fennevio.apps.undelete.storage.sqlite.messages.MessageStorage;
import fennevio.apps.undelete.storage.sqlite.messages.SmsStorage;
import fennevio.apps.undelete.storage.svc.remote.RemoteCursor;
import fennevio.apps.undelete.storage.svc.remote.RemoteDatabase;
import fennevio.apps.undelete.ui.fragments.SmsExportSelectFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.log.TinyLogger;
import tiny.lib.phone.contacts.NumberUtils;

public final class SmsRestoreFragment extends MessageRestoreFragment
{
    /**
     * Holds only MESSAGES_DB and is returned by getFileTypes.
     */
    @NotNull
    private final FileType[] fileTypes;
    /**
     * Despite its name, this holds SmsStorage's database name and is what getDatabaseName returns.
     */
    @NotNull
    private final String tableName;

    @Override
    @NotNull
    protected MessageStorage openDb(@NotNull File file) throws IOException {
        Object companion = SmsStorage.Companion;
        String absolutePath = file.getAbsolutePath();
        return new SmsStorage(absolutePath);
    }

    @Override
    @NotNull
    protected RemoteCursor openVolumeSession(@NotNull RemoteDatabase db) throws RemoteException {
        // Reads every column of every SMS row and passes no selection arguments.
        return db.rawQuery("SELECT * FROM " + SmsStorage.Companion.getTableName(), new String[0]);
    }

    @Override
    @NotNull
    protected String getCellNumber(@NotNull Record item) {
        // A missing or non-string address is shown as "<unknown>".
        Object value = item.get(SmsStorage.Companion.getAddressColumn());
        if (!(value instanceof String)) {
            value = null;
        }

        String address = (String) value;
        return address != null ? address : "<unknown>";
    }

    @Override
    @NotNull
    protected String getNormalizedKey(@NotNull String address) {
        // Phone numbers are normalized so that different spellings of one number can map to the
        // same key.
        return NumberUtils.normalizeNumber(address);
    }

    @Override
    @NotNull
    protected String getCellKey(@NotNull Record cell) {
        // Unlike getCellNumber, a missing or non-string address yields "", so all such rows share
        // one empty key.
        Object value = cell.get(SmsStorage.Companion.getAddressColumn());
        if (!(value instanceof String)) {
            value = null;
        }

        String address = (String) value;
        return address != null ? address : "";
    }

    @Override
    @NotNull
    protected CharSequence getCellDisplayName(@NotNull Record item) {
        // The message body serves as the display name, and a missing body shows "<no data>".
        Object value = item.get(SmsStorage.Companion.getBodyColumn());
        if (!(value instanceof String)) {
            value = null;
        }

        String body = (String) value;
        return body != null ? body : "<no data>";
    }

    @Override
    @NotNull
    protected FolderType getFolderType(@NotNull Record item) {
        // Only an Integer equal to 1 means Inbox. Any other value, a missing one, or a Long 1
        // gives OutBox, so type 2 gives OutBox. Both parsers store type as an Integer, which keeps
        // this comparison valid.
        return Objects.equals(item.get(SmsStorage.Companion.getTypeColumn()), Integer.valueOf(1))
                ? FolderType.Inbox : FolderType.OutBox;
    }

    @Override
    @NotNull
    protected FileType[] getFileTypes() {
        return this.fileTypes;
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppCompatActivity activity = this.getJobActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // The subtitle is the app name that getAppName gives when it is passed no Bundle.
                actionBar.setSubtitle(this.getAppName((Bundle) null));
            }
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state is restored only after the base class has set up the view.
        this.loadState(savedInstanceState);
    }

    @Override
    @NotNull
    protected String getDatabaseName() {
        return this.tableName;
    }

    @Override
    @NotNull
    protected MessageStorage createStorage(@NotNull RemoteDatabase db) throws RemoteException {
        return new SmsStorage(db);
    }

    @Override
    protected long getCellTimestamp(@NotNull Record item) {
        // A missing or non-numeric date counts as 0.
        Object value = item.get(SmsStorage.Companion.getDateColumn());
        if (!(value instanceof Number)) {
            value = null;
        }

        Number date = (Number) value;
        return date != null ? date.longValue() : 0L;
    }

    @Override
    @NotNull
    protected Cursor queryCursor(@NotNull SQLiteDatabase db) {
        return db.rawQuery("SELECT * FROM " + SmsStorage.Companion.getTableName(), null);
    }

    @Override
    @NotNull
    protected List<Record> parseCells(@NotNull Cursor cursor) {
        // Column names here are literals, while the remote parser uses SmsStorage's column names.
        // The map keys below use SmsStorage's names in both cases, so the getters above can read
        // them.
        int colBody = cursor.getColumnIndex("body");
        int colAddr = cursor.getColumnIndex("address");
        int colDate = cursor.getColumnIndex("date");
        int colType = cursor.getColumnIndex("type");
        int colId = cursor.getColumnIndex("_id");
        List list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                // Each item keeps the row's _id plus a new value from the shared id counter. That
                // value keeps rising across calls and across both parsers.
                list.add(new RestoreItem(cursor.getLong(colId), this.getIdCounter().incrementAndGet(),
                        MapsKt.mapOf(TuplesKt.to(SmsStorage.Companion.getBodyColumn(), cursor.getString(colBody)),
                                TuplesKt.to(SmsStorage.Companion.getTypeColumn(), Integer.valueOf(cursor.getInt(colType))),
                                TuplesKt.to(SmsStorage.Companion.getAddressColumn(), cursor.getString(colAddr)),
                                TuplesKt.to(SmsStorage.Companion.getDateColumn(), Long.valueOf(cursor.getLong(colDate))))));
            } while (cursor.moveToNext());
        }

        // All rows are returned unfiltered, because these are the messages the copied database
        // already holds.
        list = CollectionsKt.toList((Iterable) list);
        if (TinyLogger.debugEnabled) {
            LogExtensions.logDebugSelf(this, "Found " + list.size() + " existing messages", null);
        }

        return list;
    }

    @Override
    @NotNull
    protected List<Record> parseCells(@NotNull RemoteCursor cursor) throws RemoteException {
        int colBody = cursor.getColumnIndex(SmsStorage.Companion.getBodyColumn());
        int colAddr = cursor.getColumnIndex(SmsStorage.Companion.getAddressColumn());
        int colDate = cursor.getColumnIndex(SmsStorage.Companion.getDateColumn());
        int colType = cursor.getColumnIndex(SmsStorage.Companion.getTypeColumn());
        int colId = cursor.getColumnIndex("_id");
        List list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add(new RestoreItem(cursor.getLong(colId), this.getIdCounter().incrementAndGet(),
                        MapsKt.mapOf(TuplesKt.to(SmsStorage.Companion.getBodyColumn(), cursor.getString(colBody)),
                                TuplesKt.to(SmsStorage.Companion.getTypeColumn(), Integer.valueOf(cursor.getInt(colType))),
                                TuplesKt.to(SmsStorage.Companion.getAddressColumn(), cursor.getString(colAddr)),
                                TuplesKt.to(SmsStorage.Companion.getDateColumn(), Long.valueOf(cursor.getLong(colDate))))));
            } while (cursor.moveToNext());
        }

        // Unlike the local parser, this one keeps only items that pass isRestorable. With 5 rows
        // of which 2 are already known, 3 are returned.
        Iterable items = CollectionsKt.toList((Iterable) list);
        List restorable = new ArrayList<>();

        // Keep only the items that can be restored
        for (Object element : items) {
            if (this.isRestorable((RestoreItem) element)) {
                restorable.add(element);
            }
        }

        if (TinyLogger.debugEnabled) {
            LogExtensions.logDebugSelf(this, "Found " + restorable.size() + " messages", null);
        }

        return restorable;
    }

    @Override
    protected void onActionItemClicked(@NotNull ActionMode actionMode, @NotNull MenuItem menuItem) {
        // Any item other than restore_to_file is handled by the base class.
        if (menuItem.getItemId() != R.id.restore_to_file) {
            super.onActionItemClicked(actionMode, menuItem);
        } else {
            SmsExportSelectFragment exportFragment = new SmsExportSelectFragment();
            // Confirming in the export dialog exports the current selection.
            exportFragment.setOnClick(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    SmsRestoreFragment.this.exportSelected();
                    return Unit.INSTANCE;
                }
            });
            FragmentActivity activity = this.getActivity();
            // A detached fragment has no activity, so this throws NullPointerException instead of
            // showing the dialog.
            Objects.requireNonNull(activity);
            exportFragment.show(activity.getSupportFragmentManager(), SmsExportSelectFragment.Companion.getTag());
        }
    }

    /** A found row that the screen does not hold yet. */
    private boolean isRestorable(@NotNull RestoreItem item) {
        // The lookup goes through contains, so matching depends on RestoreItem's equals.
        return !this.getKnownCells().contains(item) && !this.getSelectedCells().contains(item);
    }

    public SmsRestoreFragment() {
        // The fields are set here because the base class reads them through getFileTypes and
        // getDatabaseName.
        this.fileTypes = new FileType[]{FileType.MESSAGES_DB};
        this.tableName = SmsStorage.Companion.getDatabaseName();
    }
}
