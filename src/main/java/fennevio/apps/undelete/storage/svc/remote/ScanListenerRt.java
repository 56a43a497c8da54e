/*
 * Carries ScanListener callbacks across a binder. The Proxy packs each callback into a data Parcel
 * and sends it with no reply parcel, so the caller gets no result or exception back. The Stub's
 * onTransact unpacks the same fields in the same order and calls its own implementation. A
 * FileObject travels as a presence flag followed by the object's own parcel form. asInterface
 * picks a local Stub when one is registered under the descriptor, and otherwise wraps the binder
 * in a Proxy.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fennevio.apps.undelete.storage.FileObject;

import org.jetbrains.annotations.NotNull;

import app.service.binder.Binder;
import app.service.binder.ServiceInterface;

public interface ScanListenerRt
    extends ServiceInterface, ScanListener {



    public static abstract class Stub extends Binder implements ScanListenerRt {
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtScanListenerRt";

        /**
         * Codes don't follow the declaration order in ScanListener: onError is 1 and onFileFound
         * is 5. Stub and Proxy must use the same constant for each method.
         */
        static final int TRANSACTION_onError = 1;
        static final int TRANSACTION_onStatus = 2;
        static final int TRANSACTION_onFile = 3;
        static final int TRANSACTION_onFileUpdated = 4;
        static final int TRANSACTION_onFileFound = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Nullable
        public static ScanListenerRt asInterface(Binder binder) {
            if (binder == null) {
                return null;
            }

            ServiceInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ScanListenerRt) {
                return (ScanListenerRt)iface;
            }
            return new ScanListenerRt.Stub.Proxy(binder);
        }


        @Override
        public boolean onTransact(int code, @NonNull Parcel data, @Nullable Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onError: {
                    onError(data.readInt(), data.readString());
                    return true;
                }
                case TRANSACTION_onStatus: {
                    onStatus(data.readInt(), data.readString());
                    return true;
                }
                case TRANSACTION_onFile: {
                    // A nonzero leading int means a FileObject follows, and CREATOR rebuilds it
                    // from the rest of the parcel; zero passes null.
                    onFile((data.readInt() != 0 ? FileObject.CREATOR.createFromParcel(data) : null));
                    return true;
                }
                case TRANSACTION_onFileUpdated: {
                    // Arguments evaluate left to right, so fields are read as flag and object,
                    // cursor, long array, then level, which is the exact order the Proxy writes
                    // them. Reordering either side shifts every later field.
                    onFileUpdated((data.readInt() != 0 ? FileObject.CREATOR.createFromParcel(data) : null), data.readInt(), data.createLongArray(), data.readInt());
                    return true;
                }
                case TRANSACTION_onFileFound: {
                    // Same layout as onFileUpdated; only the code differs.
                    onFileFound((data.readInt() != 0 ? FileObject.CREATOR.createFromParcel(data) : null), data.readInt(), data.createLongArray(), data.readInt());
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



        /**
         * Forwards each callback to remote and holds no other state.
         */
        private static class Proxy implements ScanListenerRt {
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

            // all calls below are one-way (flag 1), without a reply parcel

            @Override
            public void onError(int errCode, @NotNull String message) throws RemoteException {
                // Only a data parcel is obtained, since no reply is expected; it is recycled in
                // finally.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInt(errCode);
                    data.writeString(message);
                    // readException is never called, so a failure inside the listener isn't seen
                    // here.
                    this.remote.transact(TRANSACTION_onError, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onStatus(int status, @NotNull String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // Status and error share one layout: an int, then a string.
                    data.writeInt(status);
                    data.writeString(message);
                    this.remote.transact(TRANSACTION_onStatus, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onFile(@NotNull FileObject fileObject) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // The @NotNull annotation isn't enforced here, so a null object is still sent,
                    // as flag 0.
                    if (fileObject != null) {
                        data.writeInt(1);
                        fileObject.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onFile, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onFileFound(@NotNull FileObject fileObject, int cursor, @NotNull long[] filter, int level) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    if (fileObject != null) {
                        data.writeInt(1);
                        fileObject.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(cursor);
                    // writeLongArray puts the length before the elements, and createLongArray on
                    // the Stub side reads them back into a new array.
                    data.writeLongArray(filter);
                    data.writeInt(level);
                    this.remote.transact(TRANSACTION_onFileFound, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onFileUpdated(@NotNull FileObject fileObject, int cursor, @NotNull long[] filter, int level) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    if (fileObject != null) {
                        data.writeInt(1);
                        fileObject.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(cursor);
                    data.writeLongArray(filter);
                    data.writeInt(level);
                    this.remote.transact(TRANSACTION_onFileUpdated, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
