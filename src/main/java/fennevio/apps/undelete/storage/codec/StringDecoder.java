package fennevio.apps.undelete.storage.codec;

import java.nio.charset.Charset;

/**
 * Builds names out of tag values and decodes text held in byte arrays.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    /**
     * Appends the non-empty parts to sb, separated by sep; true when anything was appended.
     */
    public static boolean join(StringBuilder sb, String sep, String... parts) {
        boolean appended = false;
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (appended) {
                sb.append(sep);
            }
            sb.append(part);
            appended = true;
        }
        return appended;
    }

    public static boolean appendJoined(StringBuilder sb, String sep, String... parts) {
        return join(sb, sep, parts);
    }

    public static Charset getDefault() {
        return Charset.defaultCharset();
    }

    public static String decode(Charset charset, byte[] data, int offset, int length) {
        return new String(data, offset, length, charset);
    }

    public static String decode(byte[] data, int offset, int length) {
        return decode(getDefault(), data, offset, length);
    }
}
