/*
 * Recognises PDF data by its leading "%PDF" bytes, then finds where the document ends by scanning
 * backwards for the "%EOF" marker. identify stores a limit through setDeletionTime, and
 * analyzeDeep reads that value back as the offset its backward scan starts from, so identify must
 * run first.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.SeekableStream;

@ProvidesTypes(FileType.PDF)
public class PdfAnalyzer extends TimeLimitedAnalyzer {

    private static final byte[] HEADER_SIGNATURE = new byte[] { '%', 'P', 'D', 'F' };
    private static final byte[] TRAILER_SIGNATURE = new byte[] { '%', 'E', 'O', 'F' };


    public PdfAnalyzer(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean identify(FileObject file, byte[] header, int headerLength) throws Exception {
        if (matchesAt(HEADER_SIGNATURE, header, headerLength)) {
            file.setFileType(FileType.PDF);
            // 10485760 is 10 × 1024 × 1024, and analyzeDeep uses it as the byte offset where the
            // trailer search starts.
            file.setDeletionTime(10485760L);
            return true;
        }

        return false;
    }

    @Override
    public boolean analyzeDeep(FileObject file, byte[] header, int headerLength) throws Exception {
        SeekableStream inputPath = file.createTask(file.getStorageSource());
        byte[] buffer = new byte[TRAILER_SIGNATURE.length];

        // Scan backwards from the size limit for the trailer signature
        long pos = file.getDeletionTime();
        // The first step moves back by the signature length and later steps by one byte. With a
        // limit of 10485760, the reads land at 10485756, then 10485755, and so on down to offset
        // 1.
        for (long k = TRAILER_SIGNATURE.length; (pos -= k) > 0; k = 1) {
            inputPath.seek(pos);
            inputPath.read(buffer);

            if (matchesAt(TRAILER_SIGNATURE, buffer, 0)) {
                // The size covers the 4 signature bytes plus 2 more bytes after them.
                file.setContentSize(pos + 4 + 2);
                return true;
            }
        }

        return false;
    }
}
