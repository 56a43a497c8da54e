/*
 * Carries input-stream calls (single-byte and array reads, skip, available, mark, reset,
 * markSupported and close) across a binder. The Proxy turns each call into a numbered transaction:
 * it writes the arguments into a data Parcel, transacts, calls readException and reads the results
 * from the reply. The abstract Stub's onTransact reads the arguments in the same order, calls its
 * own implementation, and writes a no-exception marker followed by the results. asInterface
 * returns a local Stub registered under the descriptor when there is one, so callers in the same
 * process skip parcels; any other binder is wrapped in a Proxy.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.service.binder.Binder;
import app.service.binder.ServiceInterface;

public interface InputStreamRt
    extends ServiceInterface, RemoteInputStream {


    public static abstract class Stub extends Binder implements InputStreamRt {
        /**
         * Handed to attachInterface in the constructor, looked up by asInterface and returned to
         * descriptor queries, so every side must use the same string.
         */
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtInputStreamRt";

        /**
         * Wire codes shared by Stub and Proxy; each code must name the same call on both ends, or
         * a transaction runs the wrong method.
         */
        static final int TRANSACTION_read = 1;
        static final int TRANSACTION_readBytes = 2;
        static final int TRANSACTION_readBytesRange = 3;
        static final int TRANSACTION_closeStream = 4;
        static final int TRANSACTION_skip = 5;
        static final int TRANSACTION_available = 6;
        static final int TRANSACTION_mark = 7;
        static final int TRANSACTION_reset = 8;
        static final int TRANSACTION_markSupported = 9;

        public Stub() {
            // Registering here lets asInterface find this object within its own process and return
            // it directly.
            attachInterface(this, DESCRIPTOR);
        }

        @Nullable
        public static InputStreamRt asInterface(Binder binder) {
            if (binder == null) {
                return null;
            }

            ServiceInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof InputStreamRt) {
                return (InputStreamRt)iface;
            }
            return new InputStreamRt.Stub.Proxy(binder);
        }


        @Override
        public boolean onTransact(int code, @NonNull Parcel data, @Nullable Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_read: {
                    int result = read();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_readBytes: {
                    int size = data.readInt();
                    // -1 means the caller passed null, and null is passed on. Otherwise a new
                    // array of the caller's full length is made here, since only the length
                    // crossed. With an 8192-byte buffer the request holds just the int 8192, and
                    // the reply holds the count plus all 8192 bytes.
                    byte[] buffer = (size < 0 ? null : new byte[size]);
                    int result = read(buffer);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(buffer);
                    return true;
                }
                case TRANSACTION_readBytesRange: {
                    int size = data.readInt();
                    byte[] buffer = (size < 0 ? null : new byte[size]);
                    // Arguments evaluate left to right, so the first readInt is the offset and the
                    // second is the length, which is the order the Proxy writes them.
                    int result = read(buffer, data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(buffer);
                    return true;
                }
                case TRANSACTION_closeStream: {
                    closeStream();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_skip: {
                    // The requested count arrives as a long, and the skipped count goes back as a
                    // long.
                    long result = skip(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_available: {
                    int result = available();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_mark: {
                    mark(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reset: {
                    reset();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_markSupported: {
                    boolean result = markSupported();
                    reply.writeNoException();
                    // Booleans cross as one byte, 1 or 0; the Proxy reads any nonzero byte as
                    // true.
                    reply.writeByte((byte)(result ? 1 : 0));
                    return true;
                }
                // interface descriptor query
                case 1598968902: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Codes not handled here, including unknown ones, go to the base Binder.
            return super.onTransact(code, data, reply, flags);
        }

        @NonNull
        @Override
        public Binder asBinder() {
            return this;
        }

        /**
         * Forwards every call to remote and keeps no stream state of its own, so mark and reset
         * positions live on the Stub side.
         */
        private static class Proxy implements InputStreamRt {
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
            public void mark(int readlimit) throws RemoteException {
                // Every Proxy method follows this pattern: obtain the parcels, write the
                // arguments, transact with flags 0 and a reply parcel, call readException to
                // rethrow a failure the Stub reported, read the results, and recycle both parcels
                // in finally so they return to the pool even after an exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(readlimit);
                    this.remote.transact(TRANSACTION_mark, data, reply, 0);

                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int available() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    this.remote.transact(TRANSACTION_available, data, reply, 0);

                    reply.readException();

                    // The result is read before the finally block recycles reply.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void closeStream() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    this.remote.transact(TRANSACTION_closeStream, data, reply, 0);

                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int read() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    this.remote.transact(TRANSACTION_read, data, reply, 0);

                    reply.readException();

                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    this.remote.transact(TRANSACTION_reset, data, reply, 0);

                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long skip(long count) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The count crosses as a long, matching readLong on the Stub side.
                    data.writeLong(count);
                    this.remote.transact(TRANSACTION_skip, data, reply, 0);

                    reply.readException();

                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean markSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    this.remote.transact(TRANSACTION_markSupported, data, reply, 0);

                    reply.readException();

                    return (reply.readByte() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int read(@org.jetbrains.annotations.Nullable byte[] buffer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // -1 tells the Stub to call read with null; any other value is the buffer
                    // length to allocate there.
                    if (buffer == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(buffer.length);
                    }
                    this.remote.transact(TRANSACTION_readBytes, data, reply, 0);

                    reply.readException();

                    int result = reply.readInt();
                    // Copies the returned array into buffer. Parcel.readByteArray requires equal
                    // lengths, which holds because the Stub sent back an array of exactly
                    // buffer.length.
                    reply.readByteArray(buffer);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int read(@org.jetbrains.annotations.Nullable byte[] buffer, int offset, int length) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    if (buffer == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(buffer.length);
                    }
                    // Offset and length follow the buffer length, which is the order onTransact
                    // reads them.
                    data.writeInt(offset);
                    data.writeInt(length);
                    this.remote.transact(TRANSACTION_readBytesRange, data, reply, 0);

                    reply.readException();

                    int result = reply.readInt();
                    // The whole array comes back, not only length bytes from offset, and it
                    // overwrites all of buffer.
                    reply.readByteArray(buffer);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
