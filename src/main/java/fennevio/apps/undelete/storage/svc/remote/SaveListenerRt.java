/*
 * Carries SaveListener.onProgress across a binder as a single transaction. The Proxy writes the
 * byte count, passes a reply parcel and reads back the boolean; the Stub reads the count, calls
 * its own onProgress and writes the answer. asInterface returns a local Stub when one is
 * registered under the descriptor, and otherwise a Proxy around the binder.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.service.binder.Binder;
import app.service.binder.ServiceInterface;

public interface SaveListenerRt
    extends ServiceInterface, SaveListener {




    public static abstract class Stub extends Binder implements SaveListenerRt {
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtSaveListenerRt";

        /**
         * The only call code: the Proxy sends it and the Stub dispatches on it.
         */
        static final int TRANSACTION_onProgress = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Nullable
        public static SaveListenerRt asInterface(Binder binder) {
            if (binder == null) {
                return null;
            }

            ServiceInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof SaveListenerRt) {
                return (SaveListenerRt)iface;
            }
            return new SaveListenerRt.Stub.Proxy(binder);
        }


        @Override
        public boolean onTransact(int code, @NonNull Parcel data, @Nullable Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onProgress: {
                    boolean result = onProgress(data.readLong());
                    reply.writeNoException();
                    // The boolean is sent as one byte, 1 or 0; the Proxy reads any nonzero byte as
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
            // Codes not handled here go to the base Binder.
            return super.onTransact(code, data, reply, flags);
        }


        @NonNull
        @Override
        public Binder asBinder() {
            return this;
        }



        private static class Proxy implements SaveListenerRt {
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
            public boolean onProgress(long bytesSaved) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeLong(bytesSaved);
                    this.remote.transact(TRANSACTION_onProgress, data, reply, 0);
                    // Rethrows an exception the Stub side reported before the result byte is read.
                    reply.readException();
                    return (reply.readByte() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
