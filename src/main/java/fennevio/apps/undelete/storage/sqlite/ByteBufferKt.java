/*
 * Reads one byte or one short at the buffer's position, advancing it, and widens the value to an
 * int without sign extension, giving 0..255 or 0..65535.
 */
package fennevio.apps.undelete.storage.sqlite;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public final class ByteBufferKt {
    public static final int getUnsignedByte(@NotNull ByteBuffer buffer) {
        byte value = buffer.get();
        return value & 0xff;
    }

    public static final int getUnsignedShort(@NotNull ByteBuffer buffer) {
        short value = buffer.getShort();
        return value & '\uffff';
    }
}
