/*
 * Abstract byte stream over data stored in fixed-size blocks that subclasses supply through
 * readBlock, plus a helper that unzips the first entry of that data into a file. A single position
 * cursor, bounded by dataSize, marks the read point; each read turns it into a block index and
 * in-block offset in readBlocks and advances it by the bytes copied. extractTo rewinds the cursor,
 * wraps this stream in a ZipInputStream, copies the first entry out in blockSize chunks and closes
 * the streams. blockSize must be positive before any read, since readBlocks divides by it.
 */
package app.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

import tiny.lib.log.TinyLogger;

public abstract class UnpackingInputStream extends InputStream {
    protected int blockSize;
    protected int dataSize;
    private int position = 0;

    /**
     * Probes nanoTime-based names inside the given directory until one does not exist; this path
     * creates nothing on disk. If probing throws, File.createTempFile is tried, which does create
     * the file, and then a fixed name; null results only if building even that File throws.
     */
    @Nullable
    public static File getTempFile(File file) {
        File dir = file;
        File tmpFile;
        boolean exists;

        try {
            do {
                String name = Long.toString(System.nanoTime());
                tmpFile = new File(dir, name);
                exists = tmpFile.exists();
            } while (exists);
        } catch (Exception e) {
            try {
                tmpFile = File.createTempFile("lib", ".so", dir);
            } catch (Exception e2) {
                try {
                    tmpFile = new File(dir, "libnative_tmp.so");
                } catch (Exception e3) {
                    TinyLogger.error("Assertion wtf");
                    tmpFile = null;
                }
            }
        }
        return tmpFile;
    }

    public boolean extractTo(@NonNull File toFile) {
        UnpackingInputStream fileStream = null;
        ZipInputStream zipStream = null;
        OutputStream destStream = null;
        
        try {
            // Rewinds the cursor so extraction starts at the beginning of the data whatever was
            // read before.
            position = 0;
            fileStream = this;
            zipStream = new ZipInputStream(fileStream);

            destStream = new FileOutputStream(toFile);
            // Only the first zip entry is copied; an archive with no entries raises an exception
            // that ends up as a false result.
            if (zipStream.getNextEntry() == null) {
                throw new Exception("Zip stream error");
            } else {
                byte[] buf = new byte[blockSize];

                int n;
                // ZipInputStream.read returns -1 at the end of the entry, which ends the copy.
                while((n = zipStream.read(buf)) > 0) {
                    destStream.write(buf, 0, n);
                }
            }

            // Success is judged only by the target file existing once the copy ends.
            if (toFile != null && toFile.exists()) {
                return true;
            } else {
                throw new Exception("File not found");
            }
        } catch (Exception e) {
            // Every failure in the steps above is logged and reported as false instead of being
            // thrown.
            TinyLogger.error("Error unpacking ib stream", e);
            return false;
        } finally {
            // Each stream is closed in its own try, so a failing close does not stop the others
            // from closing.
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception e) {
                    TinyLogger.error("Error unpacking ib stream", e);
                }
            }

            if (destStream != null) {
                try {
                    destStream.close();
                } catch (Exception e) {
                    TinyLogger.error("Error unpacking ib stream", e);
                }
            }

            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (Exception e) {
                    TinyLogger.error("Error unpacking ib stream", e);
                }
            }
        }
    }

    @Override
    public void close() throws IOException{
        super.close();
    }

    public int getDataSize() {
        return dataSize;
    }

    @Override
    public int read() throws IOException {
        int pos = this.position;
        // With dataSize 4 and position 4, pos + 1 is 5, so the stream reports end of data.
        if (pos + 1 > dataSize) {
            return -1;
        }

        byte[] buffer = new byte[1];
        this.position++;

        readBlocks(buffer, pos, 1, 0);
        // Masking yields 0 to 255, so a 0xFF byte returns 255 instead of -1, which would mean end
        // of stream.
        return buffer[0] & 0xFF;
    }

    @Override
    public void mark(int readlimit) {}

    @Override
    public void reset() throws IOException {
        throw new IOException("Unsupported operation");
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public long skip(long n) throws IOException {
        // Moves the cursor by n and reports all n as skipped; if that passes dataSize, later reads
        // return -1.
        position += n;
        return n;
    }

    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        if (position >= dataSize) {
            return -1;
        }
        // The request is clipped to the data left: dataSize 10, position 8 and a 1024-byte buffer
        // ask readBlocks for 2 bytes.
        int readed = readBlocks(buffer, position, Math.min(buffer.length, dataSize - position), 0);
        position += readed;
        return readed;
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int length) throws IOException{
        if (position >= dataSize) {
            return -1;
        }
        // offset is where copying starts in the caller's buffer; the data position still comes
        // from the cursor.
        int readed = readBlocks(buffer, position, Math.min(length, dataSize - position), offset);
        position += readed;
        return readed;
    }

    @Override
    public int available() throws IOException {
        // No estimate of readable bytes is given.
        return 0;
    }

    /**
     * Splits a request across blocks: with blockSize 512, from 1000 and count 100, blockStart is 1
     * and blockOffset 488, so 24 bytes come from block 1 and then 76 from block 2 at offset 0.
     * needRead is the smaller of the room left in the block and the bytes still wanted; a
     * readBlock result of 0 stops early and the partial count is returned.
     */
    protected int readBlocks(byte[] buffer, int from, int count, int offset) {
        int blockStart = from / blockSize;
        int blockOffset = from - blockStart * blockSize;
        int currentSize = 0;
        int readed;

        while (currentSize < count) {
            int needRead = blockSize - blockOffset <= count - currentSize ? blockSize - blockOffset : count - currentSize;
            readed = readBlock(blockStart++, buffer, blockOffset, needRead, offset + currentSize);
            if (readed == 0) {
                break;
            }

            currentSize += readed;
            // Only the first block is entered mid-block; every later block is read from its start.
            blockOffset = 0;
        }

        return currentSize;
    }

    /**
     * Copies up to needRead bytes of block blockIndex, starting at offset within that block, into
     * buffer at destOffset, and returns the count copied; returning 0 ends the current readBlocks
     * call.
     */
    protected abstract int readBlock(int blockIndex, byte[] buffer, int offset, int needRead, int destOffset);
}
