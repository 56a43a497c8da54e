/*
 * Adapts a RandomAccessFile to the seekable stream. Every read first seeks the file to the
 * stream's position. The length is fixed once at construction.
 */
package fennevio.apps.undelete.storage.io;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.jetbrains.annotations.NotNull;

public class RandomAccessInputStream extends SeekableStream {
    private final RandomAccessFile file;

    public RandomAccessInputStream( final RandomAccessFile file ) throws IOException {
        this.file = file;
        // The length is read once here, so growth of the file later is not seen.
        this.length = this.file.length();
    }

    @Override
    public int readAt( final long position, final @NotNull byte[] buf, final int offset, final int len )
            throws IOException {
        // The file pointer is moved on every call, because the stream's position, not the file
        // pointer, is the reference.
        this.file.seek( position );
        final int read = this.file.read( buf, offset, len );
        highWaterMark = Math.max( position + read, highWaterMark );
        return read;
    }

    @Override
    public void close() throws IOException {
        this.file.close();
    }

    @Override
    public int read() throws IOException {
        // A read that hits the end returns -1 and leaves the position unchanged.
        this.file.seek( position );
        final int read = this.file.read();
        if ( read != -1 ) ++position;
        return read;
    }
}
