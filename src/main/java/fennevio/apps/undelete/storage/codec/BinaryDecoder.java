/*
 * Static helpers that read a 2-, 4- or 8-byte integer at an offset, in whichever byte order the
 * caller passes. Each one wraps the array instead of copying it, so an offset plus width past the
 * array's end throws.
 */
package fennevio.apps.undelete.storage.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads fixed-size integers out of a byte array in the given byte order.
 */
public final class BinaryDecoder {

    private BinaryDecoder() {
    }

    public static int toInt(byte[] buf, int offset, ByteOrder order) {
        // Bytes 01 00 00 00 read little endian give 1; read big endian they give 16777216.
        return ByteBuffer.wrap(buf, offset, 4).order(order).getInt();
    }

    public static int readInt(byte[] buf, int offset, ByteOrder order) {
        return toInt(buf, offset, order);
    }

    public static long toLong(byte[] buf, int offset, ByteOrder order) {
        return ByteBuffer.wrap(buf, offset, 8).order(order).getLong();
    }

    public static short toShort(byte[] buf, int offset, ByteOrder order) {
        return ByteBuffer.wrap(buf, offset, 2).order(order).getShort();
    }
}
