package fennevio.apps.undelete.storage.sqlite;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class VarInt {
    /**
     * Length 0 marks a failed read, because any decoded value has length at least 1. Bytes read
     * before the buffer ran out stay consumed.
     */
    public static final Value EMPTY = new Value(-1, 0);

    private VarInt() {
    }

    // Big-endian, 7 bits per byte, high bit set on every byte but the last.
    // Returns EMPTY when the buffer runs out before the last byte.
    public static Value readVarInt(ByteBuffer bb) throws IOException {
        try {
            byte c = bb.get();
            long v = 0;
            int length = 0;

            while (true) {
                // Each byte shifts the earlier bits up by seven. Example: bytes 0x81 0x00 give (1
                // << 7) | 0 = 128 with length 2.
                v = v << 7 | c & 127;
                ++length;
                if ((c & 128) == 0) {
                    return new Value(v, length);
                }
                c = bb.get();
            }

        } catch (Exception ex) {
            return EMPTY;
        }
    }

    public static class Value {
        public long value = 0;
        public int length = 0;

        public Value(long value, int length) {
            this.value = value;
            this.length = length;
        }

        @Override
        public String toString() {
            return String.format("{[%s]: %s}", length, value);
        }
    }
}
