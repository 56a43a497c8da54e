/*
 * Defines a Binder interface for running a query with string parameters against a database that
 * may live in another process, and for closing it. Callers get an instance from Stub.asInterface:
 * within the same process that is the Stub itself, otherwise a Proxy. The Proxy writes the
 * descriptor token and the arguments into a Parcel and calls transact. Stub.onTransact checks the
 * token, reads the arguments back in the same order, calls the implementation's query or close,
 * and writes either no exception or the returned cursor's binder. Both sides must agree on the
 * transaction codes, since they pick the branch in onTransact.
 */
package fennevio.apps.undelete.storage.sqlite;

public interface DatabaseFile extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements fennevio.apps.undelete.storage.sqlite.DatabaseFile {
        private static final java.lang.String DESCRIPTOR = "fennevio.apps.undelete.storage.sqlite.IDatabaseFile";

        static final int TRANSACTION_close = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_query = android.os.IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder whose local interface is this type is returned
         * as is, with no IPC; any other binder, such as one from another process, is wrapped in a
         * Proxy.
         */
        public static fennevio.apps.undelete.storage.sqlite.DatabaseFile asInterface(android.os.IBinder obj) {
            if (obj == null)
                return null;

            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof fennevio.apps.undelete.storage.sqlite.DatabaseFile) {
                return (DatabaseFile) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor request so the other side can learn which
                // interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_query: {
                    // enforceInterface rejects a parcel whose token is not DESCRIPTOR, so data
                    // meant for another interface is never decoded as a query.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String[] _arg1;
                    _arg1 = data.createStringArray();
                    fennevio.apps.undelete.storage.sqlite.IDatabaseCursor _result = this.query(_arg0, _arg1);
                    reply.writeNoException();
                    // A null cursor is sent as a null binder rather than as an error.
                    reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                    return true;
                }

                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    this.close();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the ones above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements fennevio.apps.undelete.storage.sqlite.DatabaseFile {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IDatabaseCursor query(java.lang.String query, java.lang.String[] params) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                fennevio.apps.undelete.storage.sqlite.IDatabaseCursor _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(query);
                    _data.writeStringArray(params);
                    // Flags 0 make this a blocking call that waits for the reply. readException
                    // then rethrows any exception the remote side reported, before the cursor
                    // binder is read.
                    mRemote.transact(Stub.TRANSACTION_query, _data, _reply, 0);
                    _reply.readException();
                    _result = IDatabaseCursor.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void close() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public fennevio.apps.undelete.storage.sqlite.IDatabaseCursor query(java.lang.String query, java.lang.String[] params) throws android.os.RemoteException;

    public void close() throws android.os.RemoteException;
}
