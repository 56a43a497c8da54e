/*
 * Abstract read-only stream over data with a known length. Subclasses supply readAt, which reads
 * at any position without moving it, and read, which returns one byte and advances. On top of
 * these the class builds bulk reads that advance position and big-endian DataInput decoding. It
 * also provides line reading with CR, LF and CRLF endings, and mark/reset by seeking. Every
 * DataOutput method throws NoSuchMethodError.
 */
package fennevio.apps.undelete.storage.io;

import java.io.Closeable;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

import fennevio.apps.undelete.storage.codec.BinaryDecoder;
import fennevio.apps.undelete.storage.codec.Utf8Decoder;

public abstract class SeekableStream extends InputStream implements DataInput, DataOutput, Closeable {
    /**
     * markPosition and markLimit hold the state saved by mark and checked by reset.
     */
    protected long markPosition;
    protected int markLimit;
    /**
     * Current read offset; seek keeps it between 0 and length inclusive.
     */
    protected long position;
    protected long length;
    /**
     * Largest end offset reached through readAt; getHighWaterMark exposes it.
     */
    protected long highWaterMark;
    /**
     * Shared 8-byte buffer for readShort, readInt and readLong, so those calls on one stream must
     * not run concurrently.
     */
    private final byte[] scratch = new byte[ 8 ];
    /**
     * lastPosition, lastLength and cycleCount record the previous readAt call for the block
     * streams' repeat guard.
     */
    protected long lastPosition;
    protected int lastLength;
    protected int cycleCount;
    /**
     * The block streams' readAt returns 0 once more than this many identical calls come in a row.
     */
    protected int maxCycles = 200;

    
    /**
     * Reads one byte at a time and casts each byte straight to a char, with no UTF-8 decoding.
     * Returns null only when the stream is already at its end; an empty line gives "".
     */
    public String readLineLimited( final int limit, final boolean stripControl ) throws IOException {
        final StringBuilder sb = new StringBuilder( 80 );
        boolean endAtCR = false;
        long savedPos = 0;
        int charCount = 0;

        while ( true ) {
            int read = read();
            ++charCount;

            // The limit counts every byte read, including the one that exceeds it, which is
            // consumed and dropped: with limit 3 on "abcd", "abc" is returned and position ends
            // after 'd'.
            if ( ( limit != -1 ) && ( charCount > limit ) ) {
                break;
            }

            // At end of data, the text collected so far is returned.
            if ( read == -1 ) {
                if ( sb.length() == 0 )
                    return null;
                else
                    break;
            } else if ( read == '\n' ) {
                break;
            } else {
                // For "a\rb", the CR is recorded and savedPos points just past it. Reading 'b'
                // then seeks back there, returns "a", and leaves 'b' for the next call. A second
                // CR is also pushed back, so it starts a new empty line.
                if ( read == '\r' ) {
                    if ( endAtCR ) {
                        seek( savedPos );
                        break;
                    } else {
                        endAtCR = true;
                        savedPos = getPosition();
                    }
                } else {
                    if ( endAtCR ) {
                        seek( savedPos );
                        break;
                    }

                    // Only when stripControl is set, control characters are replaced by '.'.
                    final char sanitized = ( stripControl?sanitize( ( char ) read ) : ( char ) read );

                    sb.append( sanitized );
                }
            }
        }
        return sb.toString();
    }

    /**
     * Maps C0 controls, DEL and the 0x80 to 0x9F range to '.'; since read yields 0 to 255, nothing
     * else changes.
     */
    private char sanitize (char c) {
        if ((c >= 0x00 && c <= 0x1f) || c == 0x7f || (c >= 0x80 && c <= 0x9f))
            return '.';
        
        return c;
    }
    
    public long getHighWaterMark() {
        return highWaterMark;
    }

    public long tell() throws IOException {
        return position;
    }

    /**
     * Must copy up to len bytes from position into buf at offset and return the count, or -1 at
     * the end, without moving the stream's position; read(byte[]) and readFully rely on that.
     */
    public abstract int readAt( long position, @NotNull byte[] buf, int offset, int len ) throws IOException;

    public long getLength() {
        return length;
    }

    public long getPosition() {
        return position;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    /**
     * Must return the next byte as 0 to 255 and advance position, or -1 at the end; line reading
     * and the single-byte DataInput methods depend on it.
     */
    @Override
    public abstract int read() throws IOException;

    @Override
    public void mark( final int readlimit ) {
        markPosition = position;
        markLimit = readlimit;
    }

    /**
     * Fails if more than markLimit bytes were passed since mark: mark(10) at 100, then a reset at
     * 111, throws, since 10 is less than 11.
     */
    @Override
    public synchronized void reset() throws IOException {
        if ( markLimit < ( position - markPosition ) ) {
            throw new IOException( "Invalid reset to " + markPosition + " from " + position + " with limit "
                    + markLimit );
        }

        seek( markPosition );
    }

    public long getOffset() throws IOException {
        return this.position;
    }

    /**
     * Seeking exactly to length is allowed and leaves the stream at its end; negative or larger
     * targets throw.
     */
    public void seek( final long newPosition ) throws IOException {
        if ( ( newPosition > this.length ) || ( newPosition < 0 ) ) {
            throw new IOException( "Can't seek to " + newPosition + " length: " + this.length );
        }

        position = newPosition;
    }

    /**
     * Position is not checked against the new length.
     */
    public void setLength( final long newLength ) throws IOException {
        this.length = newLength;
    }

    /**
     * Moves exactly n bytes or throws; the return value is n cast to int.
     */
    public int seekRelative( final long n ) throws IOException {
        seek( position + n );
        return ( int ) n;
    }

    // DataInput
    @Override
    public int read( final byte[] b ) throws IOException {
        // A -1 from readAt moves position to length, so later reads also see the end; otherwise
        // position advances by the count.
        final int read = readAt( position, b, 0, b.length );
        if ( read == -1 ) {
            position = length;
            return -1;
        } else {
            position += read;
            return read;
        }
    }

    @Override
    public boolean readBoolean() throws IOException {
        final int read = read();
        if ( read < 0 ) throw new EOFException();
        return ( read != 0 );
    }

    @Override
    public byte readByte() throws IOException {
        final int read = read();
        if ( read < 0 ) throw new EOFException();

        return ( byte ) read;
    }

    /**
     * Two bytes, big-endian, taken as one UTF-16 unit.
     */
    @Override
    public char readChar() throws IOException {
        return ( char ) readShort();
    }

    @Override
    public double readDouble() throws IOException {
        return Double.longBitsToDouble( readLong() );
    }

    @Override
    public float readFloat() throws IOException {
        return Float.intBitsToFloat( readInt() );
    }

    @Override
    public void readFully( final byte[] b ) throws IOException {
        readFully( b, 0, b.length );
    }

    @Override
    public int readInt() throws IOException {
        // Four bytes decoded big-endian: bytes 00 00 01 02 give 258.
        readFully( scratch, 0, 4 );
        return BinaryDecoder.toInt( scratch, 0, ByteOrder.BIG_ENDIAN );
    }

    @Override
    public String readLine() throws IOException {
        return readLineLimited( -1, false);
    }

    @Override
    public long readLong() throws IOException {
        readFully( scratch, 0, 8 );
        return BinaryDecoder.toLong( scratch, 0, ByteOrder.BIG_ENDIAN );
    }

    @Override
    public short readShort() throws IOException {
        readFully( scratch, 0, 2 );
        return BinaryDecoder.toShort( scratch, 0, ByteOrder.BIG_ENDIAN );
    }

    /**
     * Reads a big-endian unsigned 16-bit byte count, then decodes that many bytes with
     * Utf8Decoder.
     */
    @Override
    public String readUTF() throws IOException {
        final int utflen = readUnsignedShort();

        if ( utflen == 0 ) {
            return "";
        }

        final byte[] buf = new byte[ utflen ];
        final char[] outBuf = new char[ utflen ];

        // A single read must return every byte; a short count throws EOFException rather than
        // retrying.
        if ( read( buf, 0, buf.length ) != buf.length ) throw new EOFException();

        return Utf8Decoder.decode( buf, outBuf, 0, utflen );
    }

    @Override
    public int readUnsignedByte() throws IOException {
        final int ch = read();
        if ( ch < 0 ) throw new EOFException();
        return ch;
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return readShort() & 0xffff;
    }

    /**
     * Either moves exactly n bytes or throws IOException when the target is out of range.
     */
    @Override
    public int skipBytes( final int n ) throws IOException {
        seek( position + n );
        return n;
    }

    // DataOutput

    @Override
    public void write( final byte[] b ) throws IOException {
        // Each write method throws NoSuchMethodError, an Error rather than IOException, so
        // handlers for IOException don't catch it.
        throw new NoSuchMethodError( "write" );
    }

    @Override
    public void writeBoolean( final boolean v ) throws IOException {
        throw new NoSuchMethodError( "writeBoolean" );
    }

    @Override
    public void writeByte( final int v ) throws IOException {
        throw new NoSuchMethodError( "writeByte" );
    }

    @Override
    public void writeBytes( final String s ) throws IOException {
        throw new NoSuchMethodError( "writeBytes" );
    }

    @Override
    public void writeChar( final int v ) throws IOException {
        throw new NoSuchMethodError( "writeChar" );
    }

    @Override
    public void writeChars( final String s ) throws IOException {
        throw new NoSuchMethodError( "writeChars" );
    }

    @Override
    public void writeDouble( final double v ) throws IOException {
        throw new NoSuchMethodError( "writeDouble" );
    }

    @Override
    public void writeFloat( final float v ) throws IOException {
        throw new NoSuchMethodError( "writeFloat" );
    }

    @Override
    public void writeInt( final int v ) throws IOException {
        throw new NoSuchMethodError( "writeInt" );
    }

    @Override
    public void writeLong( final long v ) throws IOException {
        throw new NoSuchMethodError( "writeLong" );
    }

    @Override
    public void writeShort( final int v ) throws IOException {
        throw new NoSuchMethodError( "writeShort" );
    }

    @Override
    public void writeUTF( final String str ) throws IOException {
        throw new NoSuchMethodError( "writeUTF" );
    }

    public void seekTo( final long offset ) throws IOException {
        seek( offset );
    }

    /**
     * Loops until length bytes are in; a 0 or -1 from read throws EOFException, with the bytes
     * copied so far left in the buffer.
     */
    @Override
    public void readFully( final byte[] buffer, final int offset, final int length ) throws IOException {
        int done = 0;
        while ( done < length ) {
            final int read = read( buffer, offset + done, length - done );
            if ( read <= 0 ) throw new EOFException();
            done += read;
        }
    }

    @Override
    public void write( final byte[] b, final int off, final int len ) throws IOException {
        throw new NoSuchMethodError( "write" );
    }

    @Override
    public void write( final int b ) throws IOException {
        throw new NoSuchMethodError( "write" );
    }

    /**
     * Same position rule as read(byte[]), for a slice of the buffer: -1 jumps to length, otherwise
     * position advances by the bytes read.
     */
    @Override
    public int read( final byte[] b, final int offset, final int len ) throws IOException {
        final int read = readAt( position, b, offset, len );
        if ( read == -1 ) {
            position = length;
            return -1;
        } else {
            position += read;
            return read;
        }
    }
}
