/*
 * Recognises Matroska candidates by their EBML header magic and measures them by walking past the
 * EBML header to the Segment element, whose declared size gives the file's end. readEbmlVint
 * decodes the variable-length size fields this walk needs. analyze uses it twice: once to skip the
 * header body and once to read the segment length.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.SeekableStream;

import java.io.IOException;

@ProvidesTypes({FileType.MKV})
public class MkvAnalyzer extends FileAnalyzer {
    private static final byte[] ebmlMagic = {26, 69, -33, -93};
    private static final byte[] segmentMagic = {24, 83, -128, 103};

    public MkvAnalyzer(Context context) {
        super(context);
    }

    // Decodes an EBML variable-length integer. The count of leading zero bits in the first byte,
    // plus one, gives the total length in bytes; that marker bit is masked off and the bytes are
    // then joined big-endian. Example: 0x42 then 0x85 gives nLen 2, buf[0] = 0x42 & 0x3F = 2, and
    // a result of 2 * 256 + 0x85 = 645. A first byte of 0 sets no length and returns 0 without
    // reading further.
    public static long readEbmlVint(SeekableStream fs) throws IOException {
        int nLen = 0;
        long nLenMask = 128;
        byte b = fs.readByte();
        int j = 0;
        while (true) {
            if (j >= 8) {
                break;
            } else if ((b & nLenMask) != nLenMask) {
                nLenMask >>>= 1;
                j++;
            } else {
                nLen = j + 1;
                break;
            }
        }
        if (nLen == 0) {
            return 0L;
        }
        byte[] buf = new byte[nLen];
        buf[0] = (byte) (b & (255 >>> nLen));
        if (nLen > 1) {
            fs.read(buf, 1, nLen - 1);
        }
        long result = 0;
        for (int i = 0; i < nLen; i++) {
            result |= (buf[(nLen - 1) - i] & 0xFFL) << (i * 8);
        }
        return result;
    }

    @Override
    public boolean identify(FileObject fo, byte[] data, int offset) throws Exception {
        if (matchesAt(ebmlMagic, data, offset)) {
            fo.setFileType(FileType.MKV);
            fo.setDeletionTime(4294967296L);
            return true;
        }
        return false;
    }

    @Override
    public boolean analyze(FileObject fo, byte[] data, int offset) throws Exception {
        SeekableStream ds = fo.createTask(fo.getStorageSource());
        try {
            // The stream starts at the candidate, so seeking past the four magic bytes lands on
            // the header's size field, and the next seek skips the header body.
            ds.seek(ebmlMagic.length);
            long ebmlLen = readEbmlVint(ds);
            ds.seek(ds.getOffset() + ebmlLen);
            byte[] buf = new byte[4];
            if (ds.read(buf) >= segmentMagic.length && matchesAt(segmentMagic, buf, 0)) {
                long segLenOffset = ds.getOffset();
                long segLen = readEbmlVint(ds);
                long segLenSize = ds.getOffset() - segLenOffset;
                // a size with all value bits set means the segment length is unknown
                if (segLen == (1L << ((int) (7 * segLenSize))) - 1) {
                    return false;
                }
                // The end of the file is the segment's data start plus its length: a size field
                // ending at offset 48 with segLen 1000 gives 1048.
                fo.setContentSize(segLen + ds.getOffset());
                return true;
            }
            return false;
        } finally {
            // The stream is closed on every path, including the early returns and any exception
            // thrown by the reads.
            ds.close();
        }
    }
}
