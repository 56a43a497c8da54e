package fennevio.apps.undelete.storage.svc.remote;

import android.os.Parcel;
import android.os.RemoteException;

import app.service.binder.Binder;
import app.service.binder.ServiceInterface;

/**
 * A cursor of a database opened in the root service, read from the app over the binder.
 * Transaction codes follow the order of RemoteCursor's methods, from 1.
 */
public interface RemoteDatabaseCursor extends RemoteCursor {

    abstract class RemoteDatabaseCursorStub extends Binder implements RemoteDatabaseCursor {
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RemoteCursor";

        public RemoteDatabaseCursorStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteCursor asInterface(Binder binder) {
            if (binder == null) {
                return null;
            }
            ServiceInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            return iface instanceof RemoteCursor ? (RemoteCursor) iface : new Proxy(binder);
        }

        @Override
        public Binder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    close();
                    reply.writeNoException();
                    return true;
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
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements RemoteCursor {
            private final Binder remote;

            Proxy(Binder remote) {
                this.remote = remote;
            }

            @Override
            public Binder asBinder() {
                return remote;
            }

            @Override
            public void close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] getBlob(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(index);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getColumnCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getColumnIndex(String columnName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeString(columnName);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getColumnName(int columnIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(columnIndex);
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String[] getColumnNames() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public double getDouble(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(index);
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                    return reply.readDouble();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getInt(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(index);
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getLong(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(index);
                    remote.transact(10, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPosition() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getShort(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(index);
                    remote.transact(12, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getString(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(index);
                    remote.transact(13, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAfterLast() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(14, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isBeforeFirst() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(15, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isClosed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(16, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isFirst() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(17, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLast() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(18, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isNull(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(index);
                    remote.transact(19, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean move(int offset) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(offset);
                    remote.transact(20, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean moveToFirst() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(21, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean moveToLast() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(22, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean moveToNext() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(23, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean moveToPosition(int position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(position);
                    remote.transact(24, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean moveToPrevious() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(25, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
