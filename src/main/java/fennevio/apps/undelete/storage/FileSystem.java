/*
 * Binder interface for one opened volume: scan control, raw block reads and writes, mounting, and
 * saving a found file with its progress reported. Stub attaches itself under its descriptor.
 * asInterface builds no proxy; it returns only what queryLocalInterface yields, cast to
 * FileSystem. Scan results come back through the listener arguments rather than return values.
 */
package fennevio.apps.undelete.storage;

import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * A file system opened on one volume inside the root service: scans, block access and saving
 * found files. It is served in the root process itself, so a Stub is always found locally.
 */
public interface FileSystem extends IInterface {

	void abortDeepScan() throws RemoteException;

	void abortFastScan() throws RemoteException;

	boolean canPossiblyWrite(String filename) throws RemoteException;

	void close() throws RemoteException;

	void flush() throws RemoteException;

	int getBlockSize() throws RemoteException;

	long getBlocksCount() throws RemoteException;

	String getMountPoint() throws RemoteException;

	StorageVolume getVolume() throws RemoteException;

	boolean isBlockAllocated(long blockNumber) throws RemoteException;

	boolean isPaused() throws RemoteException;

	boolean isWriteable() throws RemoteException;

	void mount(String device, String target, int readOnly, int ftOptions, int mOptions) throws RemoteException;

	ParcelFileDescriptor openFileDescriptor(String path) throws RemoteException;

	void pauseScan() throws RemoteException;

	void resumeScan() throws RemoteException;

	/**
	 * Like the fast scan, this returns nothing; what it finds goes to listener.
	 */
	void performDeepScan(ScanListener listener, int chunkLimit, int[] typeFilter) throws RemoteException;

	void performFastScan(ScanListener listener) throws RemoteException;

	boolean readBlock(long blockNumber, byte[] destination) throws RemoteException;

	boolean writeBlock(long blockNumber, byte[] source) throws RemoteException;

	/**
	 * callback can stop the save by returning false from onProgress.
	 */
	boolean saveFile(FileObject fileObject, String filename, CopyCallback callback) throws RemoteException;

	abstract class Stub extends android.os.Binder implements FileSystem {
		static final String DESCRIPTOR = "fennevio.apps.undelete.storage.IFileSystem";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static FileSystem asInterface(IBinder obj) {
			// A null binder gives null. Any other binder is cast straight from its local
			// interface, with no remote fallback.
			return obj == null ? null : (FileSystem) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
