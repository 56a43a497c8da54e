package fennevio.apps.undelete.storage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A file system over an open device, known by its handle: a block device or an image file,
 * opened for writing where the process may.
 */
public abstract class NativeFileSystem {

	private static final Map<Long, Device> DEVICES = new ConcurrentHashMap<>();
	private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

	/** The same handle under both names its subclasses read. */
	protected final long handle;
	protected final long nativeHandle;

	public long getHandle() {
		return handle;
	}

	protected NativeFileSystem(long handle) {
		this.handle = handle;
		this.nativeHandle = handle;
	}

	private static final class Device {
		final RandomAccessFile file;
		final boolean writeable;
		final long length;

		Device(RandomAccessFile file, boolean writeable, long length) {
			this.file = file;
			this.writeable = writeable;
			this.length = length;
		}
	}

	/** Opens path and gives its handle, or 0 when it can't be opened. */
	protected static long openDevice(String path) {
		File f = new File(path);
		try {
			boolean writeable = f.canWrite();
			RandomAccessFile file = new RandomAccessFile(f, writeable ? "rw" : "r");
			long length = file.length();
			if (length == 0 && isBlockDevice(path)) {
				// A block device reports no length; the kernel gives its size in 512-byte sectors.
				try {
					String sectors = new String(Files.readAllBytes(new File("/sys/class/block/" + f.getCanonicalFile().getName() + "/size").toPath()), StandardCharsets.US_ASCII);
					length = Long.parseLong(sectors.trim()) * 512;
				} catch (IOException | RuntimeException e) {
					file.close();
					throw e;
				}
			}
			long handle = NEXT_HANDLE.getAndIncrement();
			DEVICES.put(handle, new Device(file, writeable, length));
			return handle;
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}

	protected static boolean isBlockDevice(String path) {
		try {
			int mode = (Integer) Files.getAttribute(new File(path).toPath(), "unix:mode");
			return (mode & 0170000) == 060000;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	protected static long deviceLength(long handle) {
		return DEVICES.get(handle).length;
	}

	protected static boolean isDeviceWriteable(long handle) {
		Device d = DEVICES.get(handle);
		return d != null && d.writeable;
	}

	/** Reads buffer.length bytes at position; false past the end or on an error. */
	protected static boolean readDevice(long handle, long position, byte[] buffer) {
		Device d = DEVICES.get(handle);
		if (d == null || position < 0 || position + buffer.length > d.length) {
			return false;
		}
		synchronized (d) {
			try {
				d.file.seek(position);
				d.file.readFully(buffer);
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	protected static boolean writeDevice(long handle, long position, byte[] buffer) {
		Device d = DEVICES.get(handle);
		if (d == null || !d.writeable || position < 0 || position + buffer.length > d.length) {
			return false;
		}
		synchronized (d) {
			try {
				d.file.seek(position);
				d.file.write(buffer);
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	protected static void flushDevice(long handle) {
		Device d = DEVICES.get(handle);
		if (d != null && d.writeable) {
			try {
				d.file.getFD().sync();
			} catch (IOException ignored) {
			}
		}
	}

	protected static void closeDevice(long handle) {
		Device d = DEVICES.remove(handle);
		if (d != null) {
			try {
				d.file.close();
			} catch (IOException ignored) {
			}
		}
	}
}
