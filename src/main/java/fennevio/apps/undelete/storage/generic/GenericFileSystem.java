/*
 * Presents a raw block device or image file as a FileSystem that is read in fixed 4096-byte
 * blocks. Static open gets a handle from NativeFileSystem's device calls and wraps it. Each
 * instance method passes the stored handle to a private native-prefixed helper. Only reading does
 * real work: writeBlock always fails, enumerateBlocks returns 0, getBlockState returns 1, and
 * initialize, readJournal and scanInodes return true without touching the device.
 */
package fennevio.apps.undelete.storage.generic;

import fennevio.apps.undelete.storage.NativeFileSystem;
import fennevio.apps.undelete.storage.base.EnumBlockListener;
import fennevio.apps.undelete.storage.base.FileSystem;
import fennevio.apps.undelete.storage.base.NodeFoundListener;
import fennevio.apps.undelete.storage.base.ProgressListener;

public class GenericFileSystem extends NativeFileSystem implements FileSystem
{
	public static boolean canOpenWrite(String path)
	{
		return nativeCanOpenWrite(path);
	}

	public static boolean isBlockDevice(String path)
	{
		return nativeIsBlockDevice(path);
	}

	/**
	 * A zero handle means the open failed, so this returns null instead of throwing, and callers
	 * must check for null.
	 */
	public static GenericFileSystem open(String path)
	{
		long r = nativeOpen(path);
		
		if(r != 0)
			return new GenericFileSystem(r);
		
		return null;
	}

	public static int unMount(String target)
	{
		return nativeUnMount(target);
	}

    /**
     * Uses only java.io.File.canWrite on the path and never opens the device.
     */
    private static boolean nativeCanOpenWrite(String path) {
        return new java.io.File(path).canWrite();
    }
    private static boolean nativeIsBlockDevice(String path) {
        return NativeFileSystem.isBlockDevice(path);
    }
    /**
     * Closes the device behind the handle; the returned 0 carries no status.
     */
    private long nativeClose(long handle) {
        closeDevice(handle);
        return 0;
    }
    private long nativeGetBlockSize(long handle) {
        return BLOCK_SIZE;
    }

    /** Devices and images are read in blocks of this size. */
    private static final long BLOCK_SIZE = 4096;
    /**
     * Integer division drops a trailing partial block: a 10000-byte image gives 10000 / 4096 = 2
     * blocks, so its last 1808 bytes are never addressed.
     */
    private long nativeGetBlocksCount(long handle) {
        return deviceLength(handle) / BLOCK_SIZE;
    }
    private boolean nativeIsWriteable(long handle) {
        return isDeviceWriteable(handle);
    }
    /**
     * Only this instance and target reach FoundFileSystem.mount, and the other arguments are
     * ignored.
     */
    private int nativeMount(long handle, String source, String target, int fstype, int flags, int options) {
        return FoundFileSystem.mount(this, target);
    }
    private static long nativeOpen(String path) {
        return openDevice(path);
    }
    /**
     * The block index becomes a byte offset, so index 3 reads from byte 12288; success reports the
     * buffer length and failure reports 0, which readBlock turns into a boolean.
     */
    private long nativeReadBlock(long handle, long index, byte[] buffer) {
        return readDevice(handle, index * BLOCK_SIZE, buffer) ? buffer.length : 0;
    }
    /**
     * Runs the system umount command and returns its exit status, or -1 if the process cannot
     * start or the wait is interrupted.
     */
    private static int nativeUnMount(String target) {
        try {
            return new ProcessBuilder("umount", target).start().waitFor();
        } catch (java.io.IOException | InterruptedException e) {
            return -1;
        }
    }

	public GenericFileSystem(long handle)
	{
		super(handle);
	}

	@Override
	public void close()
	{
		nativeClose(handle);
	}

	@Override
	public void flush()
	{
	}
	
	@Override
	public int mount(String source, String target, int fstype, int flags, int options)
	{
		return nativeMount(handle, source, target, fstype, flags, options);
	}

	@Override
	public long getBlockSize()
	{
		return nativeGetBlockSize(handle);
	}

	@Override
	public long getBlocksCount()
	{
		return nativeGetBlocksCount(handle);
	}
	
	@Override
	public int getBlockState(long index)
	{
		// The index is not consulted, so every block reports state 1.
		return 1;
	}

	@Override
	public boolean isWriteable()
	{
		return nativeIsWriteable(handle);
	}
	
	@Override
	public long enumerateBlocks(int flags, long lBlockStart, EnumBlockListener listener)
	{
		return 0;
	}

	/**
	 * Synchronized, so reads on one instance never reach readDevice on the shared handle at the
	 * same time.
	 */
	@Override
	public synchronized boolean readBlock(long index, byte[] buffer)
	{
		return nativeReadBlock(handle, index, buffer) > 0;
	}

	@Override
	public boolean writeBlock(long index, byte[] buffer)
	{
		return false;
	}

	@Override
	public boolean initialize()
	{
		return true;
	}
	
	@Override
	public boolean readJournal()
	{
		return true;
	}

	@Override
	public boolean scanInodes(NodeFoundListener listener, ProgressListener pl)
	{
		return true;
	}
}
