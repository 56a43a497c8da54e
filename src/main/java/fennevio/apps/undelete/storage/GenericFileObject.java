/*
 * Represents a recovered file that lives in an ordinary file on disk, exposed as a byte window
 * inside that file. The `size` field holds where the window starts, and the content size holds how
 * long it is. Both `createTask` variants and `openInputStream` read only that window. Parcelling
 * writes the path and start offset, and `CREATOR` rebuilds the object in the same order.
 * `getStorageSource` returns a shared remote-file-system stub whose methods do nothing or report
 * zero, false or null.
 */
package fennevio.apps.undelete.storage;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import fennevio.apps.undelete.storage.io.SeekableStream;
import fennevio.apps.undelete.storage.io.BlockInputStream.BlockLocator;
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;
import fennevio.apps.undelete.storage.svc.remote.RtFileSystem;
import fennevio.apps.undelete.storage.svc.remote.RtStorageClient;
import fennevio.apps.undelete.storage.svc.remote.SaveListener;
import fennevio.apps.undelete.storage.svc.remote.ScanListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class GenericFileObject extends FileObject {
	
	public GenericFileObject(File file) {
		super(0);
		this.file = file;
	}
	
	public GenericFileObject(FileObject fObj, File file) {
		super(fObj);
		
		this.file = file;
	}

	@Override
	protected void writeTypeSpecificData(Parcel dest, int flags) {
		// createFromParcel reads the path and size in this order. Both
		// sides must stay in step.
		dest.writeString(file.getAbsolutePath());
		dest.writeLong(size);
	}

	@Override
	public SeekableStream createTask(FileSystem volume) {
		// Reads the window that starts at getSize2() and runs for getContentSize() bytes. For
		// example, an offset of 4096 with a content size of 1000 covers file bytes 4096 through
		// 5095.
		return new OffsetFileReader(file, getSize2(), getContentSize());
	}

	@Override
	@NotNull
	public String getFileName() {
		return super.getFileName();
	}

	@Override
	public String formatPath(String pathPattern, String newDestDir, long id) {
		// No path is built for this kind of object, so callers get null.
		return null;
	}
	
	@Override
	public InputStream openInputStream(RtStorageClient client)
			throws RemoteException {
		InputStream is = null;
		
		try {
			is = new FileInputStream(getFile());
			is.skip(getSize2()); // a file carved out of another starts at its offset
			is = com.google.common.io.ByteStreams.limit(is, getContentSize()); // and ends at its size
		} catch (IOException e) {
			// Any I/O failure becomes a RemoteException, including a missing file, since
			// FileNotFoundException is an IOException. Callers of this remote-facing method then
			// handle one failure type.
			throw new RemoteException("Error opening file!");
		}
		
		return is;
	}

	@Override
	public BlockLocator getLocator() {
		// The data comes from a plain file rather than from device blocks, so no block locator is
		// given.
		return null;
	}

	@Override
	public SeekableStream createTask(RemoteFileSystem service) {
		// Reads the same window as the local-volume variant; the service argument is not used.
		return new OffsetFileReader(file, getSize2(), getContentSize()); 
	}

	public static final Parcelable.Creator<GenericFileObject> CREATOR = new Parcelable.Creator<GenericFileObject>() {
		
		@Override
		public GenericFileObject createFromParcel(Parcel in) {
			
			// The reads below must stay in the order the fields were written.
			final File file = new File(in.readString());
			// This constructor passes 0 to the superclass; every other field is filled in from the
			// parcel below.
			final GenericFileObject result = new GenericFileObject(file);
			
			result.setSize(in.readLong()); // size 
			
			// After the path and the offset, the common fields are read in a fixed sequence.
			// Parcel values carry no names, so reading one out of place shifts every later value.
			result.setNumber(in.readLong());
			result.setFileType(FileType.fromInt(in.readInt()));
			result.setOriginalName(in.readString());
			result.setPath(in.readString());
			result.setContentSize(in.readLong());
			result.setDeletionTime(in.readLong());
			result.setLastModified(in.readLong());
			result.getAttributes().readAttributes(in);
			result.setFileKind(in.readInt());
			
			// The recovered flag travels as an int; any nonzero value means true.
			int isRecovered = in.readInt();
			result.setRecovered((isRecovered != 0));
			result.setTimestamp(in.readLong());
			
			// Called last, so the display name is derived from the fully restored fields.
			result.computeDisplayName();
			return result;
		}

		@Override
		public GenericFileObject[] newArray(int size) {
			return new GenericFileObject[size];
		}
	};
	
	/**
	 * Despite its name, this is the byte offset inside `file` where the content begins, not the
	 * content length. It starts at 0, meaning the content starts at the beginning of the file.
	 */
	private long size = 0;
	private final File file;

	public void setSize(long size) {
		this.size = size;
	}

	public File getFile() {
		return file;
	}

	public long getSize2() {
		return size;
	}
	
	/**
	 * Clears the per-recovery fields so the object can be filled again. `file` is final and stays,
	 * and number, type, timestamps and the recovered flag are not touched.
	 */
	public void reset() {
		setSize(0L);
		setOriginalName(null);
		setDeletionTime(0L);
		setContentSize(0L);
		setPath(null);
		clearAttributes();
	}
	
	@Override
	public RemoteFileSystem getStorageSource() {
		// Every instance shares one stub, so no per-object service is created.
		return StubStorageService.instance;
	}

	/**
	 * No-op {@link RemoteFileSystem} stub; {@link #getVolume()} throws.
	 */
	public static class StubStorageService extends RtFileSystem.Stub {
		/**
		 * Shared by all GenericFileObject instances through getStorageSource().
		 */
		public static RemoteFileSystem instance = new StubStorageService();

		@Override
		public int getBlockSize() throws RemoteException {
			return 0;
		}

		@Override
		public long getBlocksCount() throws RemoteException {
			return 0;
		}

		@Override
		public boolean isPaused() throws RemoteException {
			return false;
		}

		@Override
		public void resumeScan() throws RemoteException {
		}

		@Override
		public void pauseScan() throws RemoteException {
		}

		@Override
		public boolean writeBlock(long offset, @NotNull byte[] buffer)
				throws RemoteException {
			return false;
		}

		@Override
		public void abortFastScan() throws RemoteException {
		}

		@Override
		public void abortDeepScan() throws RemoteException {
		}

		@Override
		public boolean isBlockAllocated(long blockNum) throws RemoteException {
			return false;
		}

		@Override
		public void flush() throws RemoteException {
		}

		@Override
		public boolean canPossiblyWrite(@NotNull String fileName)
				throws RemoteException {
			return false;
		}

		@Override
		public void mount(@NotNull String path, @NotNull String options, int deepScanTimeoutSeconds, int fastScanTimeoutSeconds, int pid) throws RemoteException {
		}

		@Override
		@NotNull
		public String getMountPoint() throws RemoteException {
			return null;
		}

		@Override
		@NotNull
		public StorageVolume getVolume() throws RemoteException {
			throw new RuntimeException("null!");
		}

		@Override
		public boolean isWriteable() throws RemoteException {
			return false;
		}

		@Override
		public void performDeepScan(@NotNull ScanListener l,
				int qualitySeconds, @NotNull int[] fileTypes) throws RemoteException {
		}

		@Override
		public void performFastScan(@NotNull ScanListener l)
				throws RemoteException {
		}

		@Override
		public boolean readBlock(long offset, @NotNull byte[] buffer)
				throws RemoteException {
			return false;
		}

		@Override
		public boolean saveFile(@NotNull FileObject file, @NotNull String destMask, @NotNull SaveListener l) throws RemoteException {
			return false;
		}
	}
}
