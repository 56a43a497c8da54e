/*
 * Carries the database contract over the binder. The Stub, extended by the serving database, turns
 * codes 1 and 2 into rawQuery and close. Its Proxy writes the SQL and arguments, sends them, and
 * turns the binder in the reply into a cursor through the cursor stub's asInterface. Each returned
 * cursor is a separate binder object, so later cursor calls go to it directly and not through this
 * interface.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.Parcel;
import android.os.RemoteException;

import app.service.binder.Binder;
import app.service.binder.ServiceInterface;

/**
 * Binder contract of a database opened in the root service.
 */
public interface RemoteDatabaseRt extends RemoteDatabase {

    abstract class Stub extends Binder implements RemoteDatabaseRt {
        /**
         * A token distinct from the cursor's, so a local lookup under it finds only a database
         * object.
         */
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RemoteDatabase";

        /**
         * Codes shared by onTransact and the Proxy; changing one side alone would run the wrong
         * method.
         */
        static final int TRANSACTION_rawQuery = 1;
        static final int TRANSACTION_close = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteDatabase asInterface(Binder binder) {
            if (binder == null) {
                return null;
            }
            ServiceInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            return iface instanceof RemoteDatabase ? (RemoteDatabase) iface : new Proxy(binder);
        }

        @Override
        public Binder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_rawQuery: {
                    // The SQL string is read before the argument array, the same order in which
                    // the Proxy writes them.
                    RemoteCursor cursor = rawQuery(data.readString(), data.createStringArray());
                    reply.writeNoException();
                    // Sends the cursor's binder rather than its data, so each later cursor call
                    // becomes a transaction on that binder; a null cursor goes out as a null
                    // binder.
                    Binder.writeStrongBinder(reply, cursor != null ? cursor.asBinder() : null);
                    return true;
                }
                case TRANSACTION_close:
                    close();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements RemoteDatabase {
            private final Binder remote;

            Proxy(Binder remote) {
                this.remote = remote;
            }

            @Override
            public Binder asBinder() {
                return remote;
            }

            @Override
            public RemoteCursor rawQuery(String sql, String[] args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeString(sql);
                    data.writeStringArray(args);
                    remote.transact(TRANSACTION_rawQuery, data, reply, 0);
                    reply.readException();
                    // A null binder becomes a null cursor. A binder from this process yields the
                    // cursor itself, and any other binder is wrapped in a cursor proxy.
                    return RemoteDatabaseCursor.RemoteDatabaseCursorStub.asInterface(Binder.readStrongBinder(reply));
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // close sends no arguments, yet readException still rethrows a failure from
                    // the serving side.
                    remote.transact(TRANSACTION_close, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
