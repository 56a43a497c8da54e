/*
 * Carries a file-system service's calls across a binder: block reads and writes, fast and deep
 * scans, pause and resume, mounting, and saving files. Stub decodes each incoming transaction by
 * its code, calls the abstract method that the service subclass implements, and writes the result
 * into the reply. Proxy does the reverse on the caller side: it packs the arguments into a Parcel,
 * sends it under the same code and reads the reply back. The two sides share only the codes, the
 * descriptor and the order in which each call's values are written and read, so a layout change on
 * one side must be made on the other too.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.StorageVolume;

import app.service.binder.Binder;
import app.service.binder.ServiceInterface;

import org.jetbrains.annotations.NotNull;

public interface RtFileSystem extends ServiceInterface, RemoteFileSystem
{
    /**
     * A subclass on the service side supplies the actual file-system methods. Stub itself only
     * routes transactions to them, and it is its own binder.
     */
    public static abstract class Stub extends Binder implements RtFileSystem
    {
        /**
         * Both sides pick a call by these numbers, so each code must stay unique and identical on
         * both ends. saveFile travels under the createFile code.
         */
        static final int TRANSACTION_startFastScan = 1;
        static final int TRANSACTION_startDeepScan = 2;
        static final int TRANSACTION_abortFastScan = 3;
        static final int TRANSACTION_abortDeepScan = 4;
        static final int TRANSACTION_pauseScan = 5;
        static final int TRANSACTION_resumeScan = 6;
        static final int TRANSACTION_isPaused = 7;
        static final int TRANSACTION_readBlock = 8;
        static final int TRANSACTION_writeBlock = 9;
        static final int TRANSACTION_isBlockAllocated = 10;
        static final int TRANSACTION_isWriteable = 11;
        static final int TRANSACTION_getBlocksCount = 12;
        static final int TRANSACTION_getBlockSize = 13;
        static final int TRANSACTION_getVolume = 14;
        static final int TRANSACTION_canPossiblyWrite = 15;
        static final int TRANSACTION_createFile = 16;
        static final int TRANSACTION_mount = 17;
        static final int TRANSACTION_getMountPoint = 18;
        static final int TRANSACTION_close = 19;
        static final int TRANSACTION_flush = 20;

        /**
         * This string names the interface. Stub registers under it, asInterface looks up a local
         * implementation by it, and the descriptor query returns it.
         */
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtFileSystemRt";

        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on this binder
            // can find it.
            attachInterface(this, DESCRIPTOR);
        }

        @SuppressWarnings("ConstantConditions")
        @Nullable
        public static RtFileSystem asInterface(Binder obj)
        {
            // A null binder yields null rather than a Proxy around nothing.
            if (obj == null) return null;

            ServiceInterface iface = obj.queryLocalInterface(DESCRIPTOR);

            // A local implementation found under DESCRIPTOR is called directly, with no Parcel
            // work. Any other binder is wrapped in a new Proxy.
            return ( (iface != null) && (iface instanceof RtFileSystem) ) ?
                    (RtFileSystem) iface :
                    new Proxy(obj);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public boolean onTransact(int code, @NonNull Parcel data, @Nullable Parcel reply, int flags) throws RemoteException
        {
            // Each case reads its arguments in the order the matching Proxy method wrote them and
            // runs the call. It then writes writeNoException before any result, so that Proxy's
            // readException finds that header first.
            switch(code)
            {
                // interface descriptor query
                case 1598968902:
                    // Answers with the descriptor alone, without the no-exception header that the
                    // other cases write.
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_startFastScan:
                    // The listener crosses as a binder and is rewrapped by
                    // ScanListenerRt.Stub.asInterface before the scan starts.
                    performFastScan(ScanListenerRt.Stub.asInterface(readStrongBinder(data)));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startDeepScan:
                    // Reads the listener, then the flags int, then the int array, which matches
                    // the order in which Proxy.performDeepScan writes them.
                    performDeepScan(ScanListenerRt.Stub.asInterface(readStrongBinder(data)),
                                  data.readInt(),
                                  data.createIntArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_abortFastScan:
                    abortFastScan();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_abortDeepScan:
                    abortDeepScan();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pauseScan:
                    pauseScan();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resumeScan:
                    resumeScan();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isPaused:
                    {
                        final boolean paused = isPaused();
                        reply.writeNoException();
                        // Booleans travel as one byte, 1 for true and 0 for false. Proxy treats
                        // any non-zero byte as true.
                        reply.writeByte((byte)(paused ? 1 : 0));
                        return true;
                    }
                case TRANSACTION_readBlock:
                    {
                        final long blockNumber = data.readLong();
                        final int readCount = data.readInt();

                        // Caps the service-side allocation at one block. With a block size of
                        // 4096, a request for 512 bytes is served, while one for 8192 is rejected
                        // here before any buffer is made.
                        if (readCount > getBlockSize()) {
                            throw new IllegalArgumentException("Read count exceeds block size: " + readCount);
                        }

                        // Any negative count, such as the -1 Proxy sends for a null buffer, gives
                        // a null buffer. A count of 0 gives an empty array.
                        byte[] buffer = (readCount < 0 ? null : new byte[readCount]);

                        final boolean result = readBlock(blockNumber, buffer);
                        reply.writeNoException();
                        reply.writeByte((byte)(result ? 1 : 0));
                        // The result byte comes before the filled array, so Proxy must read them
                        // in that order.
                        reply.writeByteArray(buffer);
                        return true;
                    }
                case TRANSACTION_writeBlock:
                    {
                        final long blockNumber = data.readLong();
                        // Whatever array the caller wrote is rebuilt here and handed to
                        // writeBlock.
                        byte[] buffer = data.createByteArray();
                        final boolean result = writeBlock(blockNumber, buffer);
                        reply.writeNoException();
                        reply.writeByte((byte)(result ? 1 : 0));
                        return true;
                    }
                case TRANSACTION_isBlockAllocated:
                    {
                        final long blockNumber = data.readLong();
                        final boolean result = isBlockAllocated(blockNumber);
                        reply.writeNoException();
                        reply.writeByte((byte)(result ? 1 : 0));
                        return true;
                    }
                case TRANSACTION_isWriteable:
                    {
                        final boolean result = isWriteable();
                        reply.writeNoException();
                        reply.writeByte((byte)(result ? 1 : 0));
                        return true;
                    }
                case TRANSACTION_getBlocksCount:
                    {
                        final long result = getBlocksCount();
                        reply.writeNoException();
                        reply.writeLong(result);
                        return true;
                    }
                case TRANSACTION_getBlockSize:
                    {
                        final int result = getBlockSize();
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                case TRANSACTION_getVolume:
                    {
                        final StorageVolume result = getVolume();
                        reply.writeNoException();
                        // A leading int marks presence: 1 followed by the volume's parcel, or 0
                        // alone for null. Proxy.getVolume checks the same int.
                        if(result != null ) {
                            reply.writeInt(1);
                            result.writeToParcel(reply, 1);
                        } else reply.writeInt(0);
                        return true;
                    }
                case TRANSACTION_canPossiblyWrite:
                    {
                        final String path = data.readString();
                        final boolean result = canPossiblyWrite(path);
                        reply.writeNoException();
                        reply.writeByte((byte)(result ? 1 : 0));
                        return true;
                    }
                case TRANSACTION_createFile:
                    {
                        final FileObject file;
                        // Uses the same presence int as getVolume: 0 means no FileObject was sent,
                        // so saveFile receives null.
                        if(data.readInt() != 0 ) {
                            file = FileObject.CREATOR.createFromParcel(data);
                        } else file = null;

                        final String path = data.readString();
                        // The file, path and listener are read in the order Proxy.saveFile wrote
                        // them, and the call is served by saveFile.
                        final SaveListenerRt listener = SaveListenerRt.Stub.asInterface(readStrongBinder(data));

                        final boolean result = saveFile(file, path, listener);
                        reply.writeNoException();
                        reply.writeByte((byte)(result ? 1 : 0));
                        return true;
                    }
                case TRANSACTION_mount:
                    {
                        // Reads five values in fixed order, two strings then three ints, matching
                        // Proxy.mount's dev, dir, flags, auth_uid and cap_uid. The local names
                        // differ from the Proxy's; only the position ties them together.
                        final String mountPoint = data.readString();
                        final String options = data.readString();
                        final int flags1 = data.readInt();
                        final int userID = data.readInt();
                        final int key = data.readInt();
                        mount(mountPoint, options, flags1, userID, key);
                        reply.writeNoException();
                        return true;
                    }
                case TRANSACTION_getMountPoint:
                    {
                        final String result = getMountPoint();
                        reply.writeNoException();
                        reply.writeString(result);
                        return true;
                    }
                case TRANSACTION_close:
                    {
                        close();
                        reply.writeNoException();
                        return true;
                    }
                case TRANSACTION_flush:
                    {
                        flush();
                        reply.writeNoException();
                        return true;
                    }
            }

            // Codes not handled above go to the base Binder, which decides how to answer them.
            return super.onTransact(code, data, reply, flags);
        }

        @NonNull
        @Override
        public Binder asBinder()
        {
            // The stub is its own binder, so handing out asBinder() exposes this implementation.
            return this;
        }

        /**
         * The caller-side implementation. Each method packs its arguments into a fresh Parcel,
         * sends it through remote under the method's code, and unpacks the reply in the order Stub
         * wrote it.
         */
        private static class Proxy implements RtFileSystem
        {
            /**
             * Handle to the service's binder; every call is sent through it.
             */
            @NonNull
            private Binder remote;

            @SuppressWarnings("ConstantConditions")
            Proxy(@NonNull Binder remoteHandle)
            {
                remote = remoteHandle;
            }

            /**
             * Reports the same descriptor that Stub registers under.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @NonNull
            @Override
            public Binder asBinder()
            {
                // Returns the remote handle, not this Proxy, so passing it along hands over the
                // service's binder.
                return remote;
            }

            @Override
            public void performFastScan(@NotNull ScanListener listener) throws RemoteException
            {
                // Both parcels are recycled in the finally block, so they are released even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // A null listener is sent as a null binder, and Stub passes on whatever
                    // ScanListenerRt.Stub.asInterface makes of it.
                    Binder.writeStrongBinder(data, listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_startFastScan, data, reply, 0);
                    // Rethrows any exception the service recorded in the reply. On success, Stub
                    // wrote writeNoException and this call returns quietly.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void performDeepScan(@NotNull ScanListener listener, int flags, @NotNull int[] systemIds) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    Binder.writeStrongBinder(data, listener != null ? listener.asBinder() : null);
                    data.writeInt(flags);
                    data.writeIntArray(systemIds);
                    remote.transact(TRANSACTION_startDeepScan, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void abortFastScan() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Takes no arguments, so the empty data parcel is sent only because transact
                    // needs one.
                    remote.transact(TRANSACTION_abortFastScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void abortDeepScan() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(TRANSACTION_abortDeepScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pauseScan() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(TRANSACTION_pauseScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resumeScan() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(TRANSACTION_resumeScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPaused() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(TRANSACTION_isPaused, data, reply, 0);
                    reply.readException();
                    // The result is read only after readException, because Stub writes the
                    // exception header first.
                    return (reply.readByte() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean readBlock(long blockNumber, @NotNull byte[] buffer) throws RemoteException
            {
                // Set only after a good reply arrives. It is returned after the finally block has
                // recycled both parcels.
                boolean returnValue = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeLong(blockNumber);
                    // Sends the wanted length rather than the bytes: -1 for a null buffer,
                    // otherwise buffer.length. Stub rejects a length larger than the block size.
                    if( buffer == null ) data.writeInt(-1);
                    else data.writeInt(buffer.length);

                    remote.transact(TRANSACTION_readBlock, data, reply, 0);
                    reply.readException();
                    returnValue = reply.readByte() != 0;

                    // Copies the service's filled array into the caller's buffer, which is how the
                    // read data reaches the caller. The boolean only reports success.
                    reply.readByteArray(buffer);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }

            @Override
            public boolean writeBlock(long blockNumber, @NotNull byte[] buffer) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeLong(blockNumber);
                    // Unlike readBlock, the whole buffer is sent, and nothing comes back but the
                    // result byte.
                    data.writeByteArray(buffer);

                    remote.transact(TRANSACTION_writeBlock, data, reply, 0);
                    reply.readException();
                    return reply.readByte() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isBlockAllocated(long blockNumber) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeLong(blockNumber);

                    remote.transact(TRANSACTION_isBlockAllocated, data, reply, 0);
                    reply.readException();
                    return reply.readByte() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isWriteable() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(TRANSACTION_isWriteable, data, reply, 0);
                    reply.readException();
                    return reply.readByte() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getBlocksCount() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(TRANSACTION_getBlocksCount, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getBlockSize() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(TRANSACTION_getBlockSize, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            @NotNull
            public StorageVolume getVolume() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(TRANSACTION_getVolume, data, reply, 0);
                    reply.readException();
                    // Mirrors Stub's presence int: 0 gives null, and otherwise the volume is
                    // rebuilt from the reply by StorageVolume.CREATOR.
                    return (reply.readInt() != 0 ?
                            StorageVolume.CREATOR.createFromParcel(reply) :
                            null);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean canPossiblyWrite(@NotNull String path) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeString(path);

                    remote.transact(TRANSACTION_canPossiblyWrite, data, reply, 0);
                    reply.readException();
                    return reply.readByte() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean saveFile(@NotNull FileObject file, @NotNull String path, @NotNull SaveListener listener) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    // Writes the presence int, then the file's parcel with flags 0. This matches
                    // Stub's readInt check and its FileObject.CREATOR read.
                    if(file != null ) {
                        data.writeInt(1);
                        file.writeToParcel(data, 0);
                    } else data.writeInt(0);

                    data.writeString(path);
                    Binder.writeStrongBinder(data, listener != null ? listener.asBinder() : null);

                    // saveFile is carried under the createFile code, which Stub routes back to
                    // saveFile.
                    remote.transact(TRANSACTION_createFile, data, reply, 0);
                    reply.readException();
                    return reply.readByte() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void mount(@NotNull String dev, @NotNull String dir, int flags, int auth_uid, int cap_uid) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    // The order written here fixes the order Stub reads: dev, dir, flags,
                    // auth_uid, cap_uid.
                    data.writeString(dev);
                    data.writeString(dir);
                    data.writeInt(flags);
                    data.writeInt(auth_uid);
                    data.writeInt(cap_uid);

                    remote.transact(TRANSACTION_mount, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            @NotNull
            public String getMountPoint() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    remote.transact(TRANSACTION_getMountPoint, data, reply, 0);
                    reply.readException();
                    // Returns whatever string the service wrote, which can be null if it wrote
                    // null.
                    return reply.readString();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void close() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    // Only sends the close call to the service. The remote handle held by this
                    // Proxy is left as it is.
                    remote.transact(TRANSACTION_close, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    remote.transact(TRANSACTION_flush, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
