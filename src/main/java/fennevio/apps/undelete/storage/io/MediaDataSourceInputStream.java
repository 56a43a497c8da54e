/*
 * Adapts an Android MediaDataSource to the seekable stream. Positional reads pass straight through
 * to the source, and single bytes go through a one-byte buffer. The length comes from the caller,
 * and close closes the source.
 */
package fennevio.apps.undelete.storage.io;

import android.media.MediaDataSource;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class MediaDataSourceInputStream extends SeekableStream {

    private final MediaDataSource dataSource;
    private final byte[] singleByte = new byte[ 1 ];

    /**
     * The length is not checked against the source; seek and read stop at this value.
     */
    public MediaDataSourceInputStream( final MediaDataSource dataSource, final long length ) throws IOException {
        this.dataSource = dataSource;
        this.length = length;
    }

    @Override
    public int readAt( final long position, final @NotNull byte[] buf, final int offset, final int len )
            throws IOException {
        // The stream's position is not moved here; only highWaterMark is updated from the end of
        // the bytes read.
        final int read = this.dataSource.readAt( position, buf, offset, len );
        highWaterMark = Math.max( position + read, highWaterMark );
        return read;
    }

    @Override
    public void close() throws IOException {
        this.dataSource.close();
    }

    /**
     * Uses a shared one-byte buffer. The position moves on by one only when readAt returns a byte;
     * otherwise -1 is returned.
     */
    @Override
    public int read() throws IOException {
        final int read = this.dataSource.readAt( position, singleByte, 0, 1 );
        if ( read < 1 ) {
            return -1;
        }
        ++position;
        return singleByte[ 0 ] & 0xFF;
    }
}
