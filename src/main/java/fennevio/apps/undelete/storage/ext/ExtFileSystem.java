package fennevio.apps.undelete.storage.ext;

import fennevio.apps.undelete.storage.NativeFileSystem;
import fennevio.apps.undelete.storage.base.EnumBlockListener;
import fennevio.apps.undelete.storage.base.FileSystem;
import fennevio.apps.undelete.storage.base.NodeFoundListener;
import fennevio.apps.undelete.storage.base.ProgressListener;
import fennevio.apps.undelete.storage.base.ResultCode;

/**
 * Thin wrapper over a native file system handle. Every call hands that handle to a native method,
 * so it must stay valid until close().
 */
public class ExtFileSystem extends NativeFileSystem implements FileSystem {
    public ExtFileSystem( final long nativeHandle ) {
        super( nativeHandle );
    }

    /**
     * Returns null when the native open yields a zero handle, so callers must check before use.
     */
    public static ExtFileSystem open( final String devicePath ) {
        final long handle = nativeOpen( devicePath );
        if ( handle != 0L ) return new ExtFileSystem( handle );

        return null;
    }

    public ResultCode readMetaData() {
        return ResultCode.fromCode( nativeLoadMetaData( this.nativeHandle ) );
    }

    /**
     * Maps the native status through ResultCode.fromCode; only ResultCode.Success counts as a
     * loaded superblock in initialize().
     */
    public ResultCode readSuperBlock() {
        return ResultCode.fromCode( nativeLoadSuperBlock( this.nativeHandle ) );
    }

    @Override
    public void close() {
        nativeClose( this.nativeHandle );
    }

    private native long nativeClose( final long nativeHandle );

    public ResultCode readJournal2() {
        return ResultCode.fromCode( nativeReadJournal( this.nativeHandle ) );
    }

    @Override
    public void flush() {
        nativeFlush( this.nativeHandle );
    }

    @Override
    public long getBlockSize() {
        return nativeGetBlockSize( this.nativeHandle );
    }

    @Override
    public long getBlocksCount() {
        return nativeGetBlocksCount( this.nativeHandle );
    }

    /**
     * The superblock is read first and metadata only if that succeeds. The first failure ends
     * initialization with false.
     */
    @Override
    public boolean initialize() {
        if ( readSuperBlock() != ResultCode.Success ) {
            return false;
        }
        return ( readMetaData() == ResultCode.Success );
    }

    @Override
    public boolean isWriteable() {
        return nativeIsWriteable( this.nativeHandle );
    }

    @Override
    public int mount( final String param1, final String param2, final int param3, final int param4, final int param5 ) {
        return nativeMount( this.nativeHandle, param1, param2, param3, param4, param5 );
    }

    /**
     * Synchronized with writeBlock so block transfers on one handle do not interleave. A native
     * result of zero is the only success.
     */
    @Override
    public synchronized boolean readBlock( final long block, final byte[] data ) {
        return ( nativeReadBlock( nativeHandle, block, data ) == 0L );
    }

    @Override
    public synchronized boolean writeBlock( final long block, final byte[] data ) {
        return ( nativeWriteBlock( nativeHandle, block, data ) == 0L );
    }

    /**
     * Returns the native result as given; only the handle, kind and listener reach the native
     * side.
     */
    @Override
    public long enumerateBlocks( final int what, final long number, final EnumBlockListener listener ) {
        return this.nativeEnumBlocks( this.nativeHandle, what, listener );
    }

    @Override
    public int getBlockState( final long block ) {
        return nativeGetBlockAllocation( this.nativeHandle, block );
    }

    @Override
    public boolean scanInodes( final NodeFoundListener listener, final ProgressListener progressListener ) {
        return nativeScanJournalForDeletedFiles( this.nativeHandle, listener, progressListener );
    }

    /**
     * True only when the native journal read maps to ResultCode.Success.
     */
    @Override
    public boolean readJournal() {
        return ( readJournal2() == ResultCode.Success );
    }

    private native long nativeEnumBlocks( final long nativeHandle, final int what, final EnumBlockListener listener );

    private native long nativeFlush( final long nativeHandle );

    private native int nativeGetBlockAllocation( final long nativeHandle, final long block );

    private native long nativeGetBlockSize( final long nativeHandle );

    private native long nativeGetBlocksCount( final long nativeHandle );

    private native boolean nativeIsWriteable( final long nativeHandle );

    private native int nativeLoadMetaData( final long nativeHandle );

    private native int nativeLoadSuperBlock( final long nativeHandle );

    private native int nativeMount( final long nativeHandle, final String param1, final String param2, final int param3,
            final int param4, final int param5 );

    private static native long nativeOpen( final String devicePath );

    private native long nativeReadBlock( final long nativeHandle, final long block, final byte[] data );

    private native int nativeReadJournal( final long nativeHandle );

    private native boolean nativeScanJournalForDeletedFiles( final long nativeHandle, final NodeFoundListener listener,
            final ProgressListener progressListener );

    private native long nativeWriteBlock( final long nativeHandle, final long block, final byte[] data );
}
