/*
 * Reads an ext2/3/4 volume through a device handle. open gets the handle, and initialize parses
 * the superblock into blockSize, blocksCount, firstDataBlock, blocksPerGroup and descSize. Block
 * reads, writes and allocation lookups turn block numbers into byte offsets from those fields and
 * call the inherited device helpers. Block enumeration, journal reading and the deleted-file scan
 * go to declared native methods. initialize must succeed before any block-addressed call, because
 * until then the fields stay zero, with descSize at 32.
 */
package fennevio.apps.undelete.storage.ext;

import fennevio.apps.undelete.storage.NativeFileSystem;
import fennevio.apps.undelete.storage.base.EnumBlockListener;
import fennevio.apps.undelete.storage.base.FileSystem;
import fennevio.apps.undelete.storage.base.NodeFoundListener;
import fennevio.apps.undelete.storage.base.ProgressListener;
import fennevio.apps.undelete.storage.base.ResultCode;

public class ExtFileSystem extends NativeFileSystem implements FileSystem {
    public ExtFileSystem( final long nativeHandle ) {
        super( nativeHandle );
    }

    /**
     * A zero handle means the device could not be opened, and then null is returned instead of an
     * instance.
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
     * Returns the superblock parse status; on a signature mismatch or a failed read the fields
     * keep their earlier values.
     */
    public ResultCode readSuperBlock() {
        return ResultCode.fromCode( nativeLoadSuperBlock( this.nativeHandle ) );
    }

    @Override
    public void close() {
        nativeClose( this.nativeHandle );
    }

    private long nativeClose( final long nativeHandle ) {
        closeDevice( nativeHandle );
        return 0;
    }

    /**
     * Turns the native journal status into a ResultCode; readJournal reduces that to true only for
     * Success.
     */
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
     * Order matters: readMetaData only checks blocksPerGroup, which readSuperBlock fills in. On a
     * fresh instance that field is zero, so metadata loading alone would fail.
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
     * Synchronized together with writeBlock, so block transfers on one instance run one at a time;
     * true only when the device read succeeded.
     */
    @Override
    public synchronized boolean readBlock( final long block, final byte[] data ) {
        return ( nativeReadBlock( nativeHandle, block, data ) == 0L );
    }

    @Override
    public synchronized boolean writeBlock( final long block, final byte[] data ) {
        return ( nativeWriteBlock( nativeHandle, block, data ) == 0L );
    }

    @Override
    public long enumerateBlocks( final int what, final long number, final EnumBlockListener listener ) {
        return this.nativeEnumBlocks( this.nativeHandle, what, listener );
    }

    /**
     * Returns 1 when the block's bitmap bit is set, 0 when clear, and -1 when either device read
     * fails.
     */
    @Override
    public int getBlockState( final long block ) {
        return nativeGetBlockAllocation( this.nativeHandle, block );
    }

    /**
     * The search is handed to the native journal scan together with both listeners.
     */
    @Override
    public boolean scanInodes( final NodeFoundListener listener, final ProgressListener progressListener ) {
        return nativeScanJournalForDeletedFiles( this.nativeHandle, listener, progressListener );
    }

    @Override
    public boolean readJournal() {
        return ( readJournal2() == ResultCode.Success );
    }

    private native long nativeEnumBlocks( final long nativeHandle, final int what, final EnumBlockListener listener );

    private long nativeFlush( final long nativeHandle ) {
        flushDevice( nativeHandle );
        return 0;
    }

    private int nativeGetBlockAllocation( final long nativeHandle, final long block ) {
        // The block's bit in its group's block bitmap; the group descriptors follow the superblock.
        final long group = ( block - firstDataBlock ) / blocksPerGroup;
        // Worked example: with firstDataBlock 0 and 32768 blocks per group, block 40000 lies in
        // group 1 at bit 7232.
        final long bit = ( block - firstDataBlock ) % blocksPerGroup;
        final byte[] desc = new byte[ descSize ];
        // With 4096-byte blocks firstDataBlock is 0, so group 1's 32-byte descriptor is at 4096 +
        // 32 = 4128; with 1024-byte blocks firstDataBlock is 1 and the table starts at byte 2048.
        final long descPos = ( firstDataBlock + 1 ) * blockSize + group * descSize;
        if ( !readDevice( nativeHandle, descPos, desc ) ) return -1;
        final java.nio.ByteBuffer d = java.nio.ByteBuffer.wrap( desc ).order( java.nio.ByteOrder.LITTLE_ENDIAN );
        // The block bitmap's block number: low 32 bits at descriptor offset 0, and only with
        // 64-byte or larger descriptors the high 32 bits from offset 0x20.
        long bitmapBlock = d.getInt( 0 ) & 0xffffffffL;
        if ( descSize >= 64 ) bitmapBlock |= ( d.getInt( 0x20 ) & 0xffffffffL ) << 32;
        final byte[] one = new byte[ 1 ];
        // Only the byte holding the bit is read: bit 7232 is byte 904 of the bitmap, bit 0 inside
        // it.
        if ( !readDevice( nativeHandle, bitmapBlock * blockSize + bit / 8, one ) ) return -1;
        // The byte is sign-extended before the shift, but the shift is at most 7 and the mask
        // keeps only the lowest bit, so the result is still the wanted bit.
        return ( one[ 0 ] >> ( bit % 8 ) ) & 1;
    }

    private long nativeGetBlockSize( final long nativeHandle ) {
        return blockSize;
    }

    private long nativeGetBlocksCount( final long nativeHandle ) {
        return blocksCount;
    }

    private boolean nativeIsWriteable( final long nativeHandle ) {
        return isDeviceWriteable( nativeHandle );
    }

    /**
     * Reads nothing itself; it succeeds only when the superblock gave a positive blocks-per-group
     * count, which getBlockState divides by.
     */
    private int nativeLoadMetaData( final long nativeHandle ) {
        return blocksPerGroup > 0 ? ResultCode.Success.getCode() : ResultCode.GenericError.getCode();
    }

    private int nativeLoadSuperBlock( final long nativeHandle ) {
        // The superblock sits 1024 bytes in, little-endian (ext2/3/4 layout).
        final byte[] sb = new byte[ 1024 ];
        if ( !readDevice( nativeHandle, 1024, sb ) ) return ResultCode.GenericError.getCode();
        final java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap( sb ).order( java.nio.ByteOrder.LITTLE_ENDIAN );
        // A wrong signature at this offset fails the parse before any field is assigned, so
        // earlier values survive.
        if ( ( b.getShort( 0x38 ) & 0xffff ) != 0xEF53 ) return ResultCode.GenericError.getCode();
        // The 64-bit feature flag decides whether the high half of the block count and a larger
        // descriptor size are taken from the superblock.
        final boolean is64 = ( b.getInt( 0x60 ) & 0x80 ) != 0;
        // The block size is stored as a shift applied to 1024: 0 gives 1024 bytes, 2 gives 4096.
        blockSize = 1024L << b.getInt( 0x18 );
        // Unsigned low 32 bits, joined on 64-bit volumes with the high 32 bits stored at offset
        // 0x150.
        blocksCount = ( b.getInt( 0x04 ) & 0xffffffffL ) | ( is64 ? ( b.getInt( 0x150 ) & 0xffffffffL ) << 32 : 0 );
        firstDataBlock = b.getInt( 0x14 ) & 0xffffffffL;
        blocksPerGroup = b.getInt( 0x20 ) & 0xffffffffL;
        // Never below 32; getBlockState uses this size both to step through the descriptor table
        // and to decide whether a high bitmap word exists.
        descSize = is64 ? Math.max( 32, b.getShort( 0xFE ) & 0xffff ) : 32;
        return ResultCode.Success.getCode();
    }

    /** Read from the superblock. */
    private long blockSize;
    private long blocksCount;
    private long firstDataBlock;
    private long blocksPerGroup;
    private int descSize = 32;

    /**
     * Only param2 is passed on, together with this instance, to FoundFileSystem.mount.
     */
    private int nativeMount( final long nativeHandle, final String param1, final String param2, final int param3,
            final int param4, final int param5 ) {
        return fennevio.apps.undelete.storage.generic.FoundFileSystem.mount( this, param2 );
    }

    private static long nativeOpen( final String devicePath ) {
        return openDevice( devicePath );
    }

    /**
     * The byte offset is block * blockSize, so a block number only means something once
     * readSuperBlock has set blockSize; before that every block maps to offset 0.
     */
    private long nativeReadBlock( final long nativeHandle, final long block, final byte[] data ) {
        return readDevice( nativeHandle, block * blockSize, data ) ? 0 : -1;
    }

    private native int nativeReadJournal( final long nativeHandle );

    private native boolean nativeScanJournalForDeletedFiles( final long nativeHandle, final NodeFoundListener listener,
            final ProgressListener progressListener );

    /**
     * Uses the same offset rule as nativeReadBlock; returns 0 on success and -1 on failure.
     */
    private long nativeWriteBlock( final long nativeHandle, final long block, final byte[] data ) {
        return writeDevice( nativeHandle, block * blockSize, data ) ? 0 : -1;
    }
}
