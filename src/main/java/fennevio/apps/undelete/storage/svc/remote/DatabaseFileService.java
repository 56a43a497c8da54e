/*
 * Serving side of the database contract: the stub's onTransact decodes each call and hands it to
 * this class, which forwards it to the wrapped DatabaseFile.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.sqlite.DatabaseFile;
import fennevio.apps.undelete.storage.sqlite.IDatabaseCursor;

/**
 * Serves a database that the storage service opened.
 */
public final class DatabaseFileService extends RemoteDatabaseRt.Stub {

    private final DatabaseFile db;

    public DatabaseFileService(DatabaseFile db) {
        this.db = db;
    }

    @Override
    public RemoteCursor rawQuery(String sql, String[] args) throws RemoteException {
        IDatabaseCursor cursor = db.query(sql, args);
        // A null cursor from the query stays null, and the stub sends it as a null binder; any
        // other cursor is wrapped so it can cross the binder as its own object.
        return cursor == null ? null : new RemoteCursorWrapper(cursor);
    }

    @Override
    public void close() throws RemoteException {
        db.close();
    }
}
