/*
 * Carries a database cursor across the binder in both directions. The abstract stub is implemented
 * by a cursor on the serving side and decodes numbered transactions into calls on itself. Its
 * private proxy, handed out by asInterface, turns each cursor method into one transaction. Both
 * sides must agree on every code and on the order and types of the values in the parcels. The
 * proxy writes the arguments and the stub reads them in that order. The stub then writes a
 * no-exception header and the result, and the proxy reads the header before the result. The codes
 * run in alphabetical order of the method names, so a new method needs its own code added in both
 * the switch and the proxy.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.Parcel;
import android.os.RemoteException;

import app.service.binder.Binder;
import app.service.binder.ServiceInterface;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A cursor of a database opened in the root service, read from the app over the binder.
 * Transaction codes follow the order of RemoteCursor's methods, from 1.
 */
public interface RemoteDatabaseCursor extends RemoteCursor {

    /**
     * Serving side: a subclass supplies the cursor methods, and onTransact maps each incoming code
     * to one of them.
     */
    abstract class RemoteDatabaseCursorStub extends Binder implements RemoteDatabaseCursor {
        /**
         * Interface token the stub registers under and asInterface looks up; it tells an
         * in-process cursor from a remote one. It differs from the database token, so a local
         * lookup under one never returns the other kind of object.
         */
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RemoteCursor";

        /**
         * Registering here lets queryLocalInterface hand back this object when its binder is used
         * in its own process.
         */
        public RemoteDatabaseCursorStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Wraps a binder received from the other side, such as the one the database proxy reads
         * from a rawQuery reply; null in gives null out.
         */
        public static RemoteCursor asInterface(Binder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from the same process answers with the registered cursor itself, so calls
            // go straight to it. Any other binder gets a Proxy that marshals each call.
            ServiceInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            return iface instanceof RemoteCursor ? (RemoteCursor) iface : new Proxy(binder);
        }

        @Override
        public Binder asBinder() {
            // The stub is its own binder, so writing it into a parcel sends this object.
            return this;
        }

        /**
         * Each case reads its arguments in the order the matching Proxy method wrote them, then
         * writes the header and the result. For example, getInt(3) from the proxy arrives as code
         * 9 carrying the int 3. It runs getInt(3) here and writes the int after the header.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // close returns nothing, so the reply holds only the header.
                    close();
                    reply.writeNoException();
                    return true;
                // The braces give each case its own result variable, so the same name can hold a
                // different type in every case.
                case 2:
                    { byte[] result = getBlob(data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(result); }
                    return true;
                case 3:
                    { int result = getColumnCount();
                    reply.writeNoException();
                    reply.writeInt(result); }
                    return true;
                case 4:
                    { int result = getColumnIndex(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result); }
                    return true;
                case 5:
                    { String result = getColumnName(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result); }
                    return true;
                case 6:
                    { String[] result = getColumnNames();
                    reply.writeNoException();
                    reply.writeStringArray(result); }
                    return true;
                case 7:
                    { int result = getCount();
                    reply.writeNoException();
                    reply.writeInt(result); }
                    return true;
                case 8:
                    { double result = getDouble(data.readInt());
                    reply.writeNoException();
                    reply.writeDouble(result); }
                    return true;
                case 9:
                    { int result = getInt(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result); }
                    return true;
                case 10:
                    { long result = getLong(data.readInt());
                    reply.writeNoException();
                    reply.writeLong(result); }
                    return true;
                case 11:
                    { int result = getPosition();
                    reply.writeNoException();
                    reply.writeInt(result); }
                    return true;
                // getShort travels as an int on both sides, so its value is written with writeInt
                // and read back with readInt.
                case 12:
                    { int result = getShort(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result); }
                    return true;
                case 13:
                    { String result = getString(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result); }
                    return true;
                case 14:
                    { boolean result = isAfterLast();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false; the proxy treats any
                    // non-zero value as true.
                    reply.writeInt(result ? 1 : 0); }
                    return true;
                case 15:
                    { boolean result = isBeforeFirst();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0); }
                    return true;
                case 16:
                    { boolean result = isClosed();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0); }
                    return true;
                case 17:
                    { boolean result = isFirst();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0); }
                    return true;
                case 18:
                    { boolean result = isLast();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0); }
                    return true;
                case 19:
                    { boolean result = isNull(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0); }
                    return true;
                case 20:
                    { boolean result = move(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0); }
                    return true;
                case 21:
                    { boolean result = moveToFirst();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0); }
                    return true;
                case 22:
                    { boolean result = moveToLast();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0); }
                    return true;
                case 23:
                    { boolean result = moveToNext();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0); }
                    return true;
                case 24:
                    { boolean result = moveToPosition(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0); }
                    return true;
                case 25:
                    { boolean result = moveToPrevious();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0); }
                    return true;
                default:
                    // Codes outside 1 to 25 fall through to the base class's handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: stands in for a cursor in another process and turns each method into a
         * transaction on the held binder.
         */
        private static final class Proxy implements RemoteCursor {
            private final Binder remote;

            Proxy(Binder remote) {
                this.remote = remote;
            }

            @Override
            public Binder asBinder() {
                // Returns the remote binder, so passing this proxy on sends the original cursor's
                // binder rather than a new object.
                return remote;
            }

            /** Sends one call: args writes the arguments, result reads the answer. */
            private <T> T call(int code, Consumer<Parcel> args, Function<Parcel, T> result) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so a failed
                // transact or a rethrown remote exception still returns them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Calls without arguments pass null and send an empty data parcel.
                    if (args != null) {
                        args.accept(data);
                    }
                    remote.transact(code, data, reply, 0);
                    // Consumes the header the stub wrote and rethrows any exception the other side
                    // reported before a result is read; skipping it would read the header as the
                    // result.
                    reply.readException();
                    // Void calls pass a null reader and get null back. Methods returning
                    // primitives unbox the result, and their readers never return null.
                    return result == null ? null : result.apply(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void close() throws RemoteException {
                // Only the header comes back, so no reader is given.
                call(1, null, null);
            }
            @Override
            public byte[] getBlob(int index) throws RemoteException {
                // createByteArray gives null when a null array was written, so a null blob comes
                // back as null.
                return call(2, d -> d.writeInt(index), r -> r.createByteArray());
            }
            @Override
            public int getColumnCount() throws RemoteException {
                return call(3, null, r -> r.readInt());
            }
            @Override
            public int getColumnIndex(String columnName) throws RemoteException {
                return call(4, d -> d.writeString(columnName), r -> r.readInt());
            }
            @Override
            public String getColumnName(int columnIndex) throws RemoteException {
                return call(5, d -> d.writeInt(columnIndex), r -> r.readString());
            }
            @Override
            public String[] getColumnNames() throws RemoteException {
                // A null names array written by the stub comes back as null here too.
                return call(6, null, r -> r.createStringArray());
            }
            @Override
            public int getCount() throws RemoteException {
                return call(7, null, r -> r.readInt());
            }
            @Override
            public double getDouble(int index) throws RemoteException {
                return call(8, d -> d.writeInt(index), r -> r.readDouble());
            }
            @Override
            public int getInt(int index) throws RemoteException {
                return call(9, d -> d.writeInt(index), r -> r.readInt());
            }
            @Override
            public long getLong(int index) throws RemoteException {
                return call(10, d -> d.writeInt(index), r -> r.readLong());
            }
            @Override
            public int getPosition() throws RemoteException {
                return call(11, null, r -> r.readInt());
            }
            @Override
            public int getShort(int index) throws RemoteException {
                // Read as an int to match the int the stub writes for code 12.
                return call(12, d -> d.writeInt(index), r -> r.readInt());
            }
            @Override
            public String getString(int index) throws RemoteException {
                return call(13, d -> d.writeInt(index), r -> r.readString());
            }
            @Override
            public boolean isAfterLast() throws RemoteException {
                // Any non-zero int counts as true, matching the 1 or 0 the stub writes.
                return call(14, null, r -> r.readInt() != 0);
            }
            @Override
            public boolean isBeforeFirst() throws RemoteException {
                return call(15, null, r -> r.readInt() != 0);
            }
            @Override
            public boolean isClosed() throws RemoteException {
                return call(16, null, r -> r.readInt() != 0);
            }
            @Override
            public boolean isFirst() throws RemoteException {
                return call(17, null, r -> r.readInt() != 0);
            }
            @Override
            public boolean isLast() throws RemoteException {
                return call(18, null, r -> r.readInt() != 0);
            }
            @Override
            public boolean isNull(int index) throws RemoteException {
                return call(19, d -> d.writeInt(index), r -> r.readInt() != 0);
            }
            @Override
            public boolean move(int offset) throws RemoteException {
                return call(20, d -> d.writeInt(offset), r -> r.readInt() != 0);
            }
            @Override
            public boolean moveToFirst() throws RemoteException {
                return call(21, null, r -> r.readInt() != 0);
            }
            @Override
            public boolean moveToLast() throws RemoteException {
                return call(22, null, r -> r.readInt() != 0);
            }
            @Override
            public boolean moveToNext() throws RemoteException {
                return call(23, null, r -> r.readInt() != 0);
            }
            @Override
            public boolean moveToPosition(int position) throws RemoteException {
                // The position is written as an int, which the stub reads back before calling
                // moveToPosition.
                return call(24, d -> d.writeInt(position), r -> r.readInt() != 0);
            }
            @Override
            public boolean moveToPrevious() throws RemoteException {
                // Code 25 is the last one both sides know.
                return call(25, null, r -> r.readInt() != 0);
            }
        }
    }
}
