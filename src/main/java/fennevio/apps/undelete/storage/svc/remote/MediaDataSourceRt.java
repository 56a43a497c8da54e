/*
 * Carries DataSource calls across a binder. The Proxy turns readAt, getSize and release into
 * numbered transactions on a Parcel, and the abstract Stub decodes them in onTransact and calls
 * its own implementation, as FileDataSource does. Both sides share the descriptor and codes below,
 * and each request is written and read in the same field order. asInterface hands back the local
 * Stub when one is registered in this process, and otherwise a Proxy.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

import app.service.binder.Binder;
import app.service.binder.ServiceInterface;

public interface MediaDataSourceRt
    extends ServiceInterface, DataSource {



    public static abstract class Stub extends Binder implements MediaDataSourceRt {
        /**
         * Passed to attachInterface in the constructor, looked up by asInterface and returned to
         * descriptor queries, so every side must use the same string.
         */
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtMediaDataSourceRt";

        /**
         * Wire codes shared by Stub and Proxy; renumbering one without the peer routes calls to
         * the wrong method.
         */
        static final int TRANSACTION_readAt = 1;
        static final int TRANSACTION_getSize = 2;
        static final int TRANSACTION_release = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Nullable
        public static MediaDataSourceRt asInterface(Binder binder) {
            if (binder == null) {
                return null;
            }

            ServiceInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof MediaDataSourceRt) {
                return (MediaDataSourceRt)iface;
            }
            return new MediaDataSourceRt.Stub.Proxy(binder);
        }


        @Override
        public boolean onTransact(int code, @NonNull Parcel data, @Nullable Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_readAt: {
                    long position = data.readLong();
                    int size = data.readInt();
                    // -1 from the Proxy means a null buffer. Otherwise a fresh array of the
                    // caller's full buffer length is made here, since the request carries only
                    // that length and not the bytes.
                    byte[] buffer = (size < 0 ? null : new byte[size]);
                    // Arguments evaluate left to right, so offset is read before size, which is
                    // the order the Proxy wrote them.
                    int result = readAt(position, buffer, data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    // The whole array goes back, not just the size bytes read: a 65536-byte buffer
                    // asked for 512 bytes still returns 65536 bytes.
                    reply.writeByteArray(buffer);
                    return true;
                }
                case TRANSACTION_getSize: {
                    long result = getSize();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_release: {
                    release();
                    reply.writeNoException();
                    return true;
                }
                // interface descriptor query
                case 1598968902: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }


        @NonNull
        @Override
        public Binder asBinder() {
            return this;
        }



        private static class Proxy implements MediaDataSourceRt {
            private Binder remote;

            Proxy(@NonNull Binder remote) {
                this.remote = remote;
            }
            @NonNull
            @Override
            public Binder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int readAt(long position, @NotNull byte[] buffer, int offset, int size) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeLong(position);
                    if (buffer == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(buffer.length);
                    }
                    data.writeInt(offset);
                    data.writeInt(size);
                    this.remote.transact(TRANSACTION_readAt, data, reply, 0);
                    // Rethrows an exception the Stub recorded. Results are read only after this
                    // call, since writeNoException comes before them.
                    reply.readException();
                    int result = reply.readInt();
                    // Copies the returned array into the caller's buffer; the lengths match
                    // because the Stub allocated exactly buffer.length.
                    reply.readByteArray(buffer);
                    return result;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws;
                    // the result was already read.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    this.remote.transact(TRANSACTION_getSize, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    this.remote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
