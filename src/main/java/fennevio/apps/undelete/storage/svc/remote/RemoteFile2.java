/*
 * Defines a binder interface for a file reached across processes, together with its transport.
 * RemoteFileStub unpacks incoming transactions and calls the four file methods on a subclass such
 * as LocalFileStub, while RemoteFileProxy packs the same calls into Parcels for the remote side.
 * Both halves share the descriptor and the transaction codes, and every request and reply must be
 * written and read in the same order on both sides. Clients get an instance through asInterface,
 * which skips the proxy when the binder returns a local RemoteFile2 for the descriptor.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public interface RemoteFile2 extends app.service.binder.ServiceInterface, RemoteFile {

    abstract class RemoteFileStub extends app.service.binder.Binder implements RemoteFile2 {
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtFileRt";
        /**
         * Stub and proxy share these codes, so both sides must use the same values; copyTo carries
         * the openFile call.
         */
        static final int TRANSACTION_exists = 1;
        static final int TRANSACTION_canRead = 2;
        static final int TRANSACTION_getPath = 3;
        static final int TRANSACTION_copyTo = 4;

        public RemoteFileStub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // hand it back directly.
            attachInterface(this, DESCRIPTOR);
        }

        // Returns the local implementation if there is one, otherwise a proxy to the binder
        @Nullable
        public static RemoteFile2 asInterface(@Nullable app.service.binder.Binder binder) {
            if (binder == null) {
                return null;
            }

            app.service.binder.ServiceInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof RemoteFile2) {
                return (RemoteFile2) localInterface;
            }

            return new RemoteFileProxy(binder);
        }

        @Override
        public boolean onTransact(int code, @NotNull Parcel data, @Nullable Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_exists: {
                    boolean result = exists();
                    // The no-exception header is written before every payload because the proxy
                    // calls readException before reading the value.
                    reply.writeNoException();
                    // Booleans travel as one byte, 1 for true and 0 for false; the proxy treats
                    // any nonzero byte as true.
                    reply.writeByte((byte) (result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_canRead: {
                    boolean result = canRead2();
                    reply.writeNoException();
                    reply.writeByte((byte) (result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_getPath: {
                    String _result = this.getPath();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_copyTo: {
                    // Arguments are read as path, uid, then gid, matching the write order in the
                    // proxy's openFile; reordering either side swaps the values.
                    boolean _arg0 = this.openFile(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeByte((byte) (_arg0 ? 1 : 0));
                    return true;
                }
                // Interface descriptor query
                case 1598968902: {
                    // This reply carries only the descriptor string, without a no-exception
                    // header.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }

            // Unknown codes fall through to the base binder's handling.
            return super.onTransact(code, data, reply, flags);
        }

        @NonNull
        @Override
        public app.service.binder.Binder asBinder() {
            return this;
        }

        private static class RemoteFileProxy implements RemoteFile2 { // Proxy to interface

            private final app.service.binder.Binder binder;

            RemoteFileProxy(@NonNull app.service.binder.Binder binder) {
                this.binder = binder;
            }

            @NonNull
            @Override
            public app.service.binder.Binder asBinder() {
                return binder;
            }

            /**
             * Reports the same descriptor the stub registers, without making a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            @Override
            public boolean exists() throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so they are returned even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result;
                    binder.transact(TRANSACTION_exists, data, reply, 0);
                    // readException throws here if the remote side wrote an exception instead of
                    // the no-exception header.
                    reply.readException();
                    result = 0 != reply.readByte();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean canRead2() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result;
                    binder.transact(TRANSACTION_canRead, data, reply, 0);
                    reply.readException();
                    result = 0 != reply.readByte();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @NotNull
            @Override
            public String getPath() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    binder.transact(TRANSACTION_getPath, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean openFile(@NotNull String fileName, int uid, int gid) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Written in the order the stub reads them: path, uid, gid.
                    data.writeString(fileName);
                    data.writeInt(uid);
                    data.writeInt(gid);

                    binder.transact(TRANSACTION_copyTo, data, reply, 0);
                    reply.readException();
                    result = 0 != reply.readByte();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
