/*
 * Declares the cursor that a storage service exposes to other processes over a binder. It offers
 * column lookup, typed cell reads by column index, and position queries and moves, and any of
 * these calls can fail with RemoteException. Reads act on the current row, so a caller moves the
 * cursor before reading.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import app.service.binder.ServiceInterface;

import org.jetbrains.annotations.NotNull;

public interface RemoteCursor extends ServiceInterface {

    void close() throws RemoteException;

    @NotNull
    byte[] getBlob(int index) throws RemoteException;

    int getColumnCount() throws RemoteException;

    int getColumnIndex(@NotNull String columnName) throws RemoteException;

    @NotNull
    String getColumnName(int columnIndex) throws RemoteException;

    @NotNull
    String[] getColumnNames() throws RemoteException;

    int getCount() throws RemoteException;

    double getDouble(int index) throws RemoteException;

    int getInt(int index) throws RemoteException;

    long getLong(int index) throws RemoteException;

    int getPosition() throws RemoteException;

    /**
     * Returns int, not short, so a short column value reaches the caller widened to int.
     */
    int getShort(int index) throws RemoteException;

    @NotNull
    String getString(int index) throws RemoteException;

    boolean isAfterLast() throws RemoteException;

    boolean isBeforeFirst() throws RemoteException;

    boolean isClosed() throws RemoteException;

    boolean isFirst() throws RemoteException;

    boolean isLast() throws RemoteException;

    boolean isNull(int index) throws RemoteException;

    /**
     * Moves relative to the current position by offset, whereas moveToPosition takes an absolute
     * row index.
     */
    boolean move(int offset) throws RemoteException;

    boolean moveToFirst() throws RemoteException;

    boolean moveToLast() throws RemoteException;

    boolean moveToNext() throws RemoteException;

    boolean moveToPosition(int position) throws RemoteException;

    boolean moveToPrevious() throws RemoteException;
}
