/*
 * Binder protocol for the storage service. RtStorageServiceStub receives transactions in the
 * service process and dispatches them by code to the StorageService2 methods. Its nested proxy
 * turns each method call in the client into a transaction that carries the same code. For each
 * code, both sides must write and read the same fields in the same order, so a layout change on
 * one side needs the matching change on the other. Methods that return remote objects send a
 * binder back, which the proxy wraps again with the asInterface of the matching type, and every
 * reply begins with the exception header that the proxy checks first.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fennevio.apps.undelete.storage.StorageVolume;

import org.jetbrains.annotations.NotNull;

import app.service.binder.Binder;
import app.service.binder.ServiceInterface;

public interface RtStorageService extends ServiceInterface, StorageService2 {
    abstract class RtStorageServiceStub extends Binder implements RtStorageService {
        /**
         * The interface token used by attachInterface, by asInterface and by the interface-query
         * reply; these copies of the string have to stay equal.
         */
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtStorageServiceRt";

        /**
         * The proxy and onTransact match codes by their literal numbers. By those numbers, 4
         * carries scanVolume, 8 openInputStream, 9 openDataSource and 10 copyFile.
         */
        static final int TRANSACTION_analyze = 4;
        static final int TRANSACTION_delete = 6;
        static final int TRANSACTION_getFile = 7;
        static final int TRANSACTION_getInfo = 8;
        static final int TRANSACTION_getStatus = 9;
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_getVolumes = 3;
        static final int TRANSACTION_openStorage = 5;
        static final int TRANSACTION_quit = 2;
        static final int TRANSACTION_setPolicy = 10;

        /**
         * Runs in the calling process. Each method packs its arguments into a fresh Parcel, sends
         * them with flags 0, and unpacks the reply.
         */
        private static class RtStorageServiceProxy implements RtStorageService {
            /**
             * The service's binder; every transaction goes through it.
             */
            private Binder remote;

            RtStorageServiceProxy(@NonNull Binder remote) {
                super();
                this.remote = remote;
            }

            @Override
            @NonNull
            public Binder asBinder() {
                return this.remote;
            }

            @Override
            @NotNull
            public RemoteFileSystem scanVolume(@NotNull StorageVolume volume, boolean recovery, @NotNull String[] analyzers)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // A leading int tells whether a volume follows: 1 and then the volume's parcel
                    // form, or 0 on its own, which the stub reads back as a null volume.
                    if(volume != null) {
                        data.writeInt(1);
                        volume.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);

                    // The boolean travels as one byte, 1 for true and 0 for false, which matches
                    // data.readByte() != 0 in the stub.
                    data.writeByte((byte)(!recovery ? 0 : 1));
                    data.writeStringArray(analyzers);
                    // Because flags is 0, a reply is expected; the proxy reads it only after the
                    // service has handled code 4.
                    remote.transact(4, data, reply, 0);
                    // Throws if the reply carries an exception, before any result is read.
                    reply.readException();
                    // Reads the binder that the stub wrote with writeStrongBinder and wraps it
                    // through RtFileSystem.Stub.asInterface.
                    return RtFileSystem.Stub.asInterface(Binder.readStrongBinder(reply));
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws,
                    // and they must not be used after recycle.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            @NotNull
            public DataSource openDataSource(@NotNull String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeString(path);
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                    return MediaDataSourceRt.Stub.asInterface(Binder.readStrongBinder(reply));
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            @NotNull
            public RemoteInputStream openInputStream(@NotNull String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeString(path);
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                    return InputStreamRt.Stub.asInterface(Binder.readStrongBinder(reply));
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void delete(@NotNull String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeString(path);
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            @NotNull
            public StorageVolume[] getVolumes() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    // Reads the array that the stub wrote with writeTypedArray, rebuilding each
                    // element through StorageVolume.CREATOR.
                    return reply.createTypedArray(StorageVolume.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            @NotNull
            public RemoteFile getFile(@NotNull String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeString(path);
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                    return RemoteFile2.RemoteFileStub.asInterface(Binder.readStrongBinder(reply));
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "fennevio.apps.undelete.storage.svc.rt.RtStorageServiceRt";
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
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
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            @NotNull
            public RemoteDatabase openStorage(@NotNull String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeString(path);
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                    return RemoteDatabaseRt.Stub.asInterface(Binder.readStrongBinder(reply));
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean copyFile(@NotNull String srcContext, @NotNull String targetContext, int type, int classCount, int permCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // After a clean reply, the result comes from one byte, where nonzero means true.
                // Any failure throws out of the try, so the initial false is never returned for an
                // error.
                boolean result = false;
                try {
                    // Sends two strings and then three ints, in the same order in which onTransact
                    // reads them for code 10.
                    data.writeString(srcContext);
                    data.writeString(targetContext);
                    data.writeInt(type);
                    data.writeInt(classCount);
                    data.writeInt(permCount);
                    remote.transact(10, data, reply, 0);
                    reply.readException();
                    result = (reply.readByte() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

        public RtStorageServiceStub() {
            super();
            // Registers this object under the token, so asInterface on this stub in the same
            // process returns the object itself and calls skip parceling.
            this.attachInterface(this, "fennevio.apps.undelete.storage.svc.rt.RtStorageServiceRt");
        }

        /**
         * A null binder gives null. A same-process RtStorageService is returned directly, and any
         * other binder is wrapped in a proxy.
         */
        @Nullable
        public static RtStorageService asInterface(Binder binder) {
            if(binder == null)
                return null;

            ServiceInterface iface = binder.queryLocalInterface("fennevio.apps.undelete.storage.svc.rt.RtStorageServiceRt");
            return iface != null && iface instanceof RtStorageService ? ((RtStorageService)iface) : new RtStorageServiceProxy(binder);
        }

        /**
         * Runs in the service process. Each case reads the arguments in the proxy's order, calls
         * the method, writes the no-exception header, and then writes the result.
         */
        @Override
        public boolean onTransact(int code, @NonNull Parcel data, @Nullable Parcel reply, int flags) throws RemoteException {
            Binder binder = null;
            ServiceInterface result;
            int version;
            // Every code other than 1598968902 goes through the switch; that one code skips it and
            // is answered with the interface token alone.
            if(code != 1598968902) {
                switch(code) {
                    case 1: {
                        version = this.getVersion();
                        reply.writeNoException();
                        reply.writeInt(version);
                        return true;
                    }
                    case 2: {
                        this.close();
                        reply.writeNoException();
                        return true;
                    }
                    case 3: {
                        StorageVolume[] volumes = this.getVolumes();
                        reply.writeNoException();
                        reply.writeTypedArray(volumes, 1);
                        return true;
                    }
                    case 4: {
                        StorageVolume volume;
                        // Mirrors the proxy: a nonzero flag means a volume parcel follows, and
                        // zero passes a null volume on to scanVolume.
                        if(data.readInt() != 0)
                            volume = StorageVolume.CREATOR.createFromParcel(data);
                        else
                            volume = null;

                        boolean recovery = data.readByte() != 0;
                        String[] analyzers = data.createStringArray();
                        result = this.scanVolume(volume, recovery, analyzers);
                        reply.writeNoException();
                        // A null result still writes a null binder, so every reply for this code
                        // holds a binder slot for the proxy to read.
                        if(result != null)
                            binder = result.asBinder();

                        Binder.writeStrongBinder(reply, binder);
                        return true;
                    }
                    case 5: {
                        result = this.openStorage(data.readString());
                        reply.writeNoException();
                        if(result != null)
                            binder = result.asBinder();

                        Binder.writeStrongBinder(reply, binder);
                        return true;
                    }
                    case 6: {
                        this.delete(data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    case 7: {
                        ServiceInterface file = this.getFile(data.readString());
                        reply.writeNoException();
                        if(file != null)
                            binder = file.asBinder();

                        Binder.writeStrongBinder(reply, binder);
                        return true;
                    }
                    case 8: {
                        result = this.openInputStream(data.readString());
                        reply.writeNoException();
                        if(result != null)
                            binder = result.asBinder();

                        Binder.writeStrongBinder(reply, binder);
                        return true;
                    }
                    case 9: {
                        result = this.openDataSource(data.readString());
                        reply.writeNoException();
                        if(result != null)
                            binder = result.asBinder();

                        Binder.writeStrongBinder(reply, binder);
                        return true;
                    }
                    case 10: {
                        // Java evaluates arguments left to right, so the two strings and three
                        // ints are read in the order the proxy wrote them.
                        boolean success = this.copyFile(data.readString(), data.readString(), data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeByte(((byte)(success ? 1 : 0)));
                        return true;
                    }
                    default: {
                        // Codes not listed above go to the Binder base class.
                        return super.onTransact(code, data, reply, flags);
                    }
                }
            }

            // Answers the interface query with the token and no exception header.
            reply.writeString("fennevio.apps.undelete.storage.svc.rt.RtStorageServiceRt");
            return true;
        }

        @NonNull
        @Override
        public Binder asBinder() {
            // The stub is its own binder, which lets asInterface in the same process hand back
            // this object.
            return this;
        }
    }
}
