package fennevio.apps.undelete.storage.codec;

import java.io.UTFDataFormatException;

/**
 * Decodes the modified UTF-8 of DataInput.readUTF.
 */
public final class Utf8Decoder {

    private Utf8Decoder() {
    }

    /**
     * Decodes len bytes of in from off, using out (at least len chars) as the work buffer.
     */
    public static String decode(byte[] in, char[] out, int off, int len) throws UTFDataFormatException {
        int count = 0;
        int i = off;
        int end = off + len;
        while (i < end) {
            int a = in[i++] & 0xff;
            if (a < 0x80) {
                out[count++] = (char) a;
            } else if ((a & 0xe0) == 0xc0) {
                if (i >= end) throw new UTFDataFormatException("bad second byte at " + i);
                out[count++] = (char) (((a & 0x1f) << 6) | (in[i++] & 0x3f));
            } else if ((a & 0xf0) == 0xe0) {
                if (i + 1 >= end) throw new UTFDataFormatException("bad third byte at " + i);
                out[count++] = (char) (((a & 0x0f) << 12) | ((in[i++] & 0x3f) << 6) | (in[i++] & 0x3f));
            } else {
                throw new UTFDataFormatException("bad byte at " + (i - 1));
            }
        }
        return new String(out, 0, count);
    }
}
