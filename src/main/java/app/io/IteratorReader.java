/*
 * Presents the strings from an Iterator as one continuous character stream. The current string is
 * the chunk that reads consume through charIndex, and fillBuffer pulls the next string once the
 * chunk is used up; when the iterator has no more, reads return -1. Closing drops the iterator,
 * which makes every later read or ready call throw IOException.
 */
package app.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

public class IteratorReader extends Reader {
    @Nullable private Iterator<String> iterator;
    @Nullable private String currentChunk;
    private int charIndex;
    private int chunkLength;

    public IteratorReader(Iterator<String> iterator) {
        this.iterator = iterator;
    }

    private static void checkBounds(int arrayLen, int off, int len) {
        // OR-ing off and len is negative if either is negative, and arrayLen - off < len checks
        // the end without overflowing off + len; for example, arrayLen 10, off 8, len 3 is
        // rejected.
        if ((off | len) < 0 || (off > arrayLen) || (arrayLen - off < len)) {
            String message = String.format("Array out of bound: %d, %d, %d", arrayLen, off, len);
            throw new IndexOutOfBoundsException(message);
        }
    }

    private void ensureOpen() throws IOException {
        if (isClosed()) {
            throw new IOException("IteratorReader is closed");
        }
    }

    private boolean fillBuffer() {
        if (iterator == null) {
            return false;
        }

        charIndex = 0;
        if (iterator.hasNext()) {
            currentChunk = iterator.next();
            // A null element becomes an empty chunk, which the read loops skip.
            chunkLength = currentChunk != null ? currentChunk.length() : 0;
            return true;
        } else {
            currentChunk = null;
            chunkLength = 0;
            return false;
        }
    }

    private boolean isClosed() {
        return iterator == null;
    }

    @Override
    public void close() {
        iterator = null;
    }

    @Override
    public int read() throws IOException {
        synchronized (lock) {
            ensureOpen();

            // Loops so that empty chunks are passed over; for elements "", "ab" the first fill
            // gives length 0 and a second fill reaches "ab".
            while (charIndex >= chunkLength) {
                if (!fillBuffer()) {
                    return -1;
                }
            }

            char read = currentChunk.charAt(charIndex++);
            return read;
        }
    }

    @Override
    public boolean ready() throws IOException {
        synchronized (lock) {
            ensureOpen();
            // Reports true whenever open; it does not check whether any characters remain.
            return true;
        }
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read(@NonNull char[] buffer, int offset, int length) throws IOException {
        synchronized (lock) {
            ensureOpen();
            checkBounds(buffer.length, offset, length);
            if (length == 0) {
                return 0;
            }

            while (charIndex >= chunkLength) {
                if (!fillBuffer()) {
                    return -1;
                }
            }

            // Copies only from the current chunk, so one call can return fewer chars than asked:
            // chunk "hello" with charIndex 3 and length 10 gives end 5 and returns 2.
            int end = charIndex + length > chunkLength ? chunkLength : charIndex + length;
            currentChunk.getChars(charIndex, end, buffer, offset);

            int readed = end - charIndex;
            charIndex = end;

            return readed;
        }
    }
}
