package fennevio.apps.undelete.storage.generic;

import fennevio.apps.undelete.storage.NativeFileSystem;
import fennevio.apps.undelete.storage.base.EnumBlockListener;
import fennevio.apps.undelete.storage.base.FileSystem;
import fennevio.apps.undelete.storage.base.NodeFoundListener;
import fennevio.apps.undelete.storage.base.ProgressListener;

/**
 * Block size, count and reads come from native code. Journal, inode and block enumeration calls
 * here do no work.
 */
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
	 * A zero native handle means the open failed, and the caller gets null.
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

    private static native boolean nativeCanOpenWrite(String path);
    private static native boolean nativeIsBlockDevice(String path);
    private native long nativeClose(long handle);
    private native long nativeGetBlockSize(long handle);
    private native long nativeGetBlocksCount(long handle);
    private native boolean nativeIsWriteable(long handle);
    private native int nativeMount(long handle, String source, String target, int fstype, int flags, int options);
    private static native long nativeOpen(String path);
    private native long nativeReadBlock(long handle, long index, byte[] buffer);
    private static native int nativeUnMount(String target);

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
	
	/**
	 * Every block reports state 1, whatever the index.
	 */
	@Override
	public int getBlockState(long index)
	{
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
	 * Synchronized so that reads on the shared native handle are serialized. Only a positive
	 * native result counts as success.
	 */
	@Override
	public synchronized boolean readBlock(long index, byte[] buffer)
	{
		return nativeReadBlock(handle, index, buffer) > 0;
	}

	/**
	 * Writes always report failure through this class.
	 */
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
