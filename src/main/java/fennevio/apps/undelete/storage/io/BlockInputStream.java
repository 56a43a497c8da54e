/*
 * Presents a file's bytes, spread over blocks of a FileSystem, as a seekable stream. A
 * BlockLocator maps each block index relative to the data to a device block. startOffset is where
 * the data begins inside the first block. A single cached block serves consecutive reads. Data is
 * never read past length.
 */
package fennevio.apps.undelete.storage.io;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.FileSystem;

import java.io.EOFException;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import tiny.lib.log.TinyLogger;

public class BlockInputStream extends SeekableStream {

    /**
     * Maps a block index counted from the start of the data to a device block number; loadBlock
     * treats -1 as no block.
     */
    public interface BlockLocator {
        public long translate( long relative );
    }

    public static interface LocatorProvider {
        public BlockLocator getLocator();
    }

    /**
     * Allocated on the first load and reused; loadedBlock records which relative block it holds,
     * -1 meaning none yet.
     */
    private byte[] blockBuffer;
    private final FileSystem device;
    private long loadedBlock = -1;
    private final BlockLocator locator;
    private final int blockSize;
    private final int startOffset;

    /**
     * When getBlockSize throws RemoteException, length and blockSize are both set to 0, so the
     * stream behaves as empty.
     */
    public BlockInputStream( final @NotNull FileSystem device, final @NotNull BlockLocator locator, final long length,
            final int startOffset ) {
        this.device = device;
        this.locator = locator;
        this.startOffset = startOffset;

        int blockSize;
        try {
            blockSize = this.device.getBlockSize();
            this.length = length;
        } catch ( final RemoteException e ) {
            this.length = 0;
            blockSize = 0;
        }

        this.blockSize = blockSize;
    }

    /**
     * Returns false for a -1 mapping, a failed readBlock or a RemoteException. translate runs
     * twice here, so the locator must be deterministic.
     */
    private boolean loadBlock( final long relBlock ) {
        if ( blockBuffer == null ) blockBuffer = new byte[ blockSize ];

        boolean res = false;

        try {
            res = ( ( locator.translate( relBlock ) != -1 ) && ( device
                    .readBlock( locator.translate( relBlock ), blockBuffer ) ) );
        } catch ( final RemoteException e ) {
            // Failed reading block
        }

        return res;
    }

    /**
     * The position parameter shadows the field, so this call copies data without moving the
     * stream's own position.
     */
    @Override
    public synchronized int readAt( long position, final @NotNull byte[] buf, final int offset, int len )
            throws IOException {

        // Checking blockSize keeps the block arithmetic below from dividing by zero after a failed
        // size lookup.
        if ( ( position >= length ) || ( blockSize == 0 ) ) {
            return -1;
        }

        // The repeat guard looks at the stream's position and len, not at the argument; more than
        // maxCycles identical calls in a row return 0.
        if ( ( this.position == lastPosition ) && ( lastLength == len ) ) {
            // Check if we are stuck reading same block over and over again
            if ( cycleCount++ > maxCycles ) {
                TinyLogger.warn( "BlockIo", "read(): reached max cycles!" );
                return 0;
            }
        } else {
            cycleCount = 0;
        }
        lastPosition = this.position;
        lastLength = len;

        int totalRead = 0;

        while ( len > 0 ) {
            try {
                // Worked example: with startOffset 512 and 1024-byte blocks, position 600 is byte
                // 1112 of the data, which is relative block 1 at offset 88.
                final long currentRelativeBlock = ( startOffset + position ) / blockSize;
                if ( currentRelativeBlock == -1 ) {
                    return ( totalRead == 0 ) ? -1 : totalRead;
                }

                if ( loadedBlock != currentRelativeBlock ) {
                    // A failed load throws EOFException even after a partial copy, and the catch
                    // below passes it on unchanged.
                    if ( !loadBlock( currentRelativeBlock ) ) {
                        throw new EOFException();
                    }
                    loadedBlock = currentRelativeBlock;
                }

                final int currentLogicalBlock = ( int ) ( ( startOffset + position ) % blockSize );

                // The chunk is the smallest of the bytes left before length, the bytes still
                // requested and the room left in the block; in the example 1024 - 88 = 936.
                final int nReadLen = ( int ) Math.min( length - position, Math.min( len, blockSize - currentLogicalBlock ) );
                System.arraycopy( blockBuffer, currentLogicalBlock, buf, offset + totalRead, nReadLen );
                totalRead += nReadLen;
                len -= nReadLen;
                position += nReadLen;
                // Hitting length breaks out with len still positive, so a short count is returned.
                if ( position >= length ) {
                    position = length;
                    break;
                }
            } catch ( final EOFException e ) {
                throw e;
            } catch ( final Exception e ) {
                // Other failures are logged with the cached block index, and the bytes already
                // copied are returned, or -1 if none.
                TinyLogger.error( "BlockIo", "Error on reading data block index %s in position %s, buffer: %s",
                        e, loadedBlock, this.position, ( ( blockBuffer != null ) ? "valid" : "null" ) );
                return totalRead == 0 ? -1 : totalRead;
            }
        }

        // Advances the furthest point reached, using the local position after this read.
        highWaterMark = Math.max( position, highWaterMark );

        return totalRead;
    }

    /**
     * Reads one byte and advances the stream's position; it shares the block cache with readAt but
     * skips the repeat guard.
     */
    @Override
    public synchronized int read() throws IOException {

        if ( position >= length ) {
            return -1;
        }

        final long currentRelativeBlock = ( startOffset + position ) / blockSize;
        if ( loadedBlock != currentRelativeBlock ) {
            if ( !loadBlock( currentRelativeBlock ) ) {
                throw new EOFException();
            }
            loadedBlock = currentRelativeBlock;
        }

        final int currentBlockOffset = ( int ) ( ( position + startOffset ) % blockSize );

        ++position;
        return blockBuffer[ currentBlockOffset ] & 0xFF;
    }

    /**
     * No-op; the device is owned by the caller and stays open.
     */
    @Override
    public void close() throws IOException {

    }
}
