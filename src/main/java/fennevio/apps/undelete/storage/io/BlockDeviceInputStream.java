/*
 * Presents a file's bytes, spread over device blocks reached through a RemoteFileSystem, as a
 * seekable stream. A locator maps each block index relative to the data to a device block.
 * startOffset shifts where the data begins inside the first block. One block is cached at a time
 * and length bounds every read.
 */
package fennevio.apps.undelete.storage.io;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;

import java.io.EOFException;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import tiny.lib.log.TinyLogger;

public class BlockDeviceInputStream extends SeekableStream {

    /**
     * Allocated on the first load; loadedBlock names the relative block it holds, or -1 before any
     * load.
     */
    private byte[] blockBuffer;
    private final RemoteFileSystem device;
    private long loadedBlock = -1;
    private final BlockInputStream.BlockLocator locator;
    private final int blockSize;
    private final int startOffset;

    /**
     * If the remote block-size call fails, length and blockSize both become 0, so every later
     * readAt and read returns -1 at once.
     */
    public BlockDeviceInputStream( final @NotNull RemoteFileSystem device, final @NotNull BlockInputStream.BlockLocator locator,
            final long length, final int startOffset ) {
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
     * Any of three cases gives false: a -1 from the locator, a failed read, or a remote error.
     * translate is called twice, so the locator must return the same value each time.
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
     * Copies up to len bytes starting at the given position. The parameter shadows the field, so
     * the stream's own position is left unchanged.
     */
    @Override
    public synchronized int readAt( long position, final @NotNull byte[] buf, final int offset, int len )
            throws IOException {

        // blockSize is 0 only after a failed size lookup; returning here keeps the divisions below
        // from dividing by zero.
        if ( ( position >= length ) || ( blockSize == 0 ) ) {
            return -1;
        }

        // The repeat check compares the stream's own position and len with the previous call;
        // after more than maxCycles identical calls in a row, 0 is returned instead of data.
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
                // Worked example: with startOffset 100 and 4096-byte blocks, position 4000 is byte
                // 4100 of the data, which is relative block 1 at offset 4.
                final long currentRelativeBlock = ( startOffset + position ) / blockSize;
                if ( currentRelativeBlock == -1 ) {
                    return ( totalRead == 0 ) ? -1 : totalRead;
                }

                if ( loadedBlock != currentRelativeBlock ) {
                    // A block that can't be loaded ends the call with EOFException, even if some
                    // bytes were already copied; the catch below rethrows it instead of returning
                    // a partial count.
                    if ( !loadBlock( currentRelativeBlock ) ) {
                        throw new EOFException();
                    }
                    loadedBlock = currentRelativeBlock;
                }

                final int currentLogicalBlock = ( int ) ( ( startOffset + position ) % blockSize );

                // Each chunk is capped by the bytes left before length, the bytes still wanted and
                // the bytes left in this block; in the example that last cap is 4092.
                final int nReadLen = ( int ) Math.min( length - position, Math.min( len, blockSize - currentLogicalBlock ) );
                System.arraycopy( blockBuffer, currentLogicalBlock, buf, offset + totalRead, nReadLen );
                totalRead += nReadLen;
                len -= nReadLen;
                position += nReadLen;
                // Reaching length ends the loop with len still positive, so the caller gets a
                // short count.
                if ( position >= length ) {
                    position = length;
                    break;
                }
            } catch ( final EOFException e ) {
                throw e;
            } catch ( final Exception e ) {
                // Any other failure is logged, and the call returns the bytes copied so far, or -1
                // if none.
                TinyLogger.error( "BlockIo", "Error on reading data block index %s in position %s, buffer: %s",
                        e, loadedBlock, this.position, ( ( blockBuffer != null ) ? "valid" : "null" ) );
                return totalRead == 0 ? -1 : totalRead;
            }
        }

        highWaterMark = Math.max( position, highWaterMark );

        return totalRead;
    }

    /**
     * Single-byte read through the same cache. Unlike readAt it advances the stream's position and
     * does no repeat check, and a missing block throws EOFException.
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
     * Nothing is released; the device was passed in and stays open.
     */
    @Override
    public void close() throws IOException {

    }
}
