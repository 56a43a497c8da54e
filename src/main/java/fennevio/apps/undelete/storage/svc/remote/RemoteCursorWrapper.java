/*
 * Serves a local IDatabaseCursor to remote callers by extending the RemoteDatabaseCursor binder
 * stub and forwarding every call unchanged to the wrapped cursor. All position state lives in that
 * one cursor, so moves made through this object and through any other holder of the same cursor
 * affect each other. Each method that returns an object checks the result and fails with an
 * exception rather than sending null back across the binder.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import org.jetbrains.annotations.NotNull;

import fennevio.apps.undelete.storage.sqlite.IDatabaseCursor;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteCursorWrapper extends RemoteDatabaseCursor.RemoteDatabaseCursorStub {

    /**
     * The cursor that every call reads or moves; it is set once in the constructor and never
     * replaced.
     */
    private final IDatabaseCursor cursor;

    public RemoteCursorWrapper(@NotNull IDatabaseCursor cursor) {
        super();
        // Rejects a null cursor at construction, so the forwarding methods need no null check on
        // the field.
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        this.cursor = cursor;
    }

    @Override
    public void close() throws RemoteException {
        // Closes the wrapped cursor; later calls through this wrapper still reach that closed
        // cursor, and isClosed reports its state.
        this.cursor.close();
    }

    @Override
    @NotNull
    public byte[] getBlob(int index) throws RemoteException {
        byte[] blob = this.cursor.getBlob(index);
        // Throws when the wrapped cursor returns null, so a caller that may meet empty cells
        // should test isNull(index) first.
        Intrinsics.checkNotNullExpressionValue(blob, "cursor.getBlob(index)");
        return blob;
    }

    @Override
    public int getColumnCount() throws RemoteException {
        return this.cursor.getColumnCount();
    }

    @Override
    public int getColumnIndex(@NotNull String columnName) throws RemoteException {
        // Rejects a null name before forwarding; whatever index the wrapped cursor gives for an
        // unknown name is returned unchecked.
        Intrinsics.checkNotNullParameter(columnName, "columnName");
        return this.cursor.getColumnIndex(columnName);
    }

    @Override
    @NotNull
    public String getColumnName(int columnIndex) throws RemoteException {
        String s = this.cursor.getColumnName(columnIndex);
        Intrinsics.checkNotNullExpressionValue(s, "cursor.getColumnName(index)");
        return s;
    }

    @Override
    @NotNull
    public String[] getColumnNames() throws RemoteException {
        String[] columnNames = this.cursor.getColumnNames();
        Intrinsics.checkNotNullExpressionValue(columnNames, "cursor.columnNames");
        return columnNames;
    }

    @Override
    public int getCount() throws RemoteException {
        return this.cursor.getCount();
    }

    @Override
    public double getDouble(int index) throws RemoteException {
        return this.cursor.getDouble(index);
    }

    @Override
    public int getInt(int index) throws RemoteException {
        return this.cursor.getInt(index);
    }

    @Override
    public long getLong(int index) throws RemoteException {
        return this.cursor.getLong(index);
    }

    @Override
    public int getPosition() throws RemoteException {
        return this.cursor.getPosition();
    }

    @Override
    public int getShort(int index) throws RemoteException {
        // Passes the value on as int to match the interface, so a short arrives widened.
        return this.cursor.getShort(index);
    }

    @Override
    @NotNull
    public String getString(int index) throws RemoteException {
        String s = this.cursor.getString(index);
        // Applies the same null rule as getBlob: a null string from the cursor throws here instead
        // of being returned.
        Intrinsics.checkNotNullExpressionValue(s, "cursor.getString(index)");
        return s;
    }

    @Override
    public boolean isAfterLast() throws RemoteException {
        return this.cursor.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst() throws RemoteException {
        return this.cursor.isBeforeFirst();
    }

    @Override
    public boolean isClosed() throws RemoteException {
        return this.cursor.isClosed();
    }

    @Override
    public boolean isFirst() throws RemoteException {
        return this.cursor.isFirst();
    }

    @Override
    public boolean isLast() throws RemoteException {
        return this.cursor.isLast();
    }

    @Override
    public boolean isNull(int index) throws RemoteException {
        return this.cursor.isNull(index);
    }

    @Override
    public boolean move(int offset) throws RemoteException {
        return this.cursor.move(offset);
    }

    @Override
    public boolean moveToFirst() throws RemoteException {
        return this.cursor.moveToFirst();
    }

    @Override
    public boolean moveToLast() throws RemoteException {
        return this.cursor.moveToLast();
    }

    @Override
    public boolean moveToNext() throws RemoteException {
        return this.cursor.moveToNext();
    }

    @Override
    public boolean moveToPosition(int position) throws RemoteException {
        return this.cursor.moveToPosition(position);
    }

    @Override
    public boolean moveToPrevious() throws RemoteException {
        return this.cursor.moveToPrevious();
    }
}
