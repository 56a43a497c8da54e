/*
 * Recognises ZIP archives by their local-header or end-of-central-directory signature, then walks
 * the entries with ZipInputStream to collect names, the compressed total and any "mimetype"
 * content. It searches forward from the compressed total for the end-of-central-directory record
 * to fix the content size. Finally, classifyEntries picks the most specific archive type from the
 * mimetype and the entry names, reading EPUB metadata when that type applies. identify must run
 * first, and analyzeDeep overwrites the bound that identify stored.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;
import android.os.RemoteException;

import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.SeekableStream;
import fennevio.apps.undelete.storage.codec.StringDecoder;

import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tiny.lib.log.TinyLogger;
import tiny.lib.misc.utils.StringUtils;
import tiny.lib.root.PackageManagerRef;

@ProvidesTypes({ FileType.ZIP, FileType.APK, FileType.EPUB, FileType.SXC,
        FileType.SXD, FileType.SXI, FileType.SXW, FileType.ODT, FileType.ODG,
        FileType.ODS, FileType.ODP, FileType.DOCX, FileType.XLSX, FileType.PPTX,
        FileType.JAR})
public class ZipAnalyzer extends TimeLimitedAnalyzer {

    private static final byte[] LOCAL_HEADER_SIGNATURE = new byte[] { 0x50, 0x4B, 0x03, 0x04 };
    private static final byte[] EMPTY_ARCHIVE_SIGNATURE = new byte[] { 0x50, 0x4B, 0x05, 0x06 };
    // Holds the same four bytes as EMPTY_ARCHIVE_SIGNATURE, because an archive with no entries
    // starts directly with this record.
    private static final byte[] END_OF_CENTRAL_DIR_SIGNATURE = new byte[] { 0x50, 0x4B, 0x05, 0x06 };

    // Shared by every instance and created only once, from the context of the first analyzer
    // constructed.
    private static PackageManagerRef rootHelper;

    public ZipAnalyzer(Context context)
    {
        super(context);

        if (rootHelper == null)
            rootHelper = new PackageManagerRef(context);
    }

    @Override
    protected boolean isSameType(FileType type1, FileType type2) {
        // Only the first argument is checked: whenever it is ZIP the result is true, whatever the
        // second type is.
        return type1 == FileType.ZIP;
    }

    @Override
    public boolean identify(FileObject file, byte[] header, int headerLength)
            throws Exception
    {
        if (this.matchesAt(LOCAL_HEADER_SIGNATURE, header, headerLength)
                || this.matchesAt(EMPTY_ARCHIVE_SIGNATURE, header, headerLength))
        {
            file.setFileType(FileType.ZIP);
            file.setDeletionTime(209715200L);
            return true;
        }

        return false;
    }

    @Override
    public boolean analyzeDeep(FileObject file, byte[] header, int headerLength)
            throws Exception
    {
        final SeekableStream inputPath = file.createTask(file.getStorageSource());
        final ZipInputStream zis = new ZipInputStream(inputPath);
        String mimeType = null;
        final List<ZipEntry> zipEntryList = new java.util.ArrayList<ZipEntry>();
        long totalCompressedSize = 0;

        try
        {
            ZipEntry entry;
            // Any exception while stepping through entries rejects the candidate, and the stream
            // is closed either way.
            while ((entry = zis.getNextEntry()) != null)
            {
                // Only the first entry named mimetype, in any case, is read. ZipEntry reports size
                // -1 when the local header leaves it unknown; the buffer allocation then throws,
                // and the catch below rejects the candidate.
                if ((null == mimeType) && null != entry.getName()
                        && entry.getName().toLowerCase().equals("mimetype"))
                {
                    // Read the mimetype contents
                    final byte[] buffer = new byte[(int) entry.getSize()];
                    final int readSize = zis.read(buffer);
                    mimeType = StringDecoder.decode(StringDecoder.getDefault(), buffer, 0,
                            readSize);
                }

                zis.closeEntry();

                zipEntryList.add(entry);

                // The sum of compressed entry data is used only as the earliest place the end
                // record could sit.
                totalCompressedSize += entry.getCompressedSize();
            }

        }
        catch (Exception ignore)
        {
            return false;
        }
        finally
        {
            zis.close();
        }

        // There may be "Data descriptors", try to find "End of Central
        // Directory" ending. The search starts where the compressed data could end at the
        // earliest: the zip reader reads ahead, past a short central directory.
        final byte[] buffer = new byte[END_OF_CENTRAL_DIR_SIGNATURE.length];
        long startPos = totalCompressedSize;

        inputPath.seek(startPos);
        // The search window ends 16384 bytes past the start. This limit is also stored through
        // setDeletionTime, replacing the bound from identify, and the loop reads it back as its
        // limit.
        final long endPos = startPos + 16384L;
        file.setDeletionTime(endPos);

        while (startPos < file.getDeletionTime())
        {
            inputPath.seek(startPos);
            int r = inputPath.read(buffer);

            // A short read means the stream has ended. After a short read or a match, startPos
            // stays at the last position tried; if neither happens, it stops at endPos.
            if ((r < buffer.length)
                    || (this.matchesAt(END_OF_CENTRAL_DIR_SIGNATURE, buffer, 0)))
            {
                break;
            }

            startPos++;
        }

        // 22 bytes is the fixed length of an end-of-central-directory record without a comment:
        // the 4-byte signature plus 18. For example, a record found at 5310 gives a content size
        // of 5332.
        final long fileSize = startPos + 18 + END_OF_CENTRAL_DIR_SIGNATURE.length;
        file.setContentSize(fileSize);

        classifyEntries(file, mimeType, zipEntryList);
        return true;
    }

    // Matches the full entry name exactly, ignoring case, and skips entries that have no name.
    private boolean containsEntry(List<ZipEntry> entries, String name)
    {
        for (ZipEntry entry : entries)
        {
            if ((null != entry.getName())
                    && entry.getName().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    // Checks run in sequence and each may overwrite the type set by an earlier one, so the last
    // matching rule wins. For example, an archive with an OpenDocument text mimetype and a
    // classes.dex entry ends as APK.
    private void classifyEntries(FileObject file, String mimeType,
            List<ZipEntry> entries)
    {
        if (StringUtils.isNotEmpty(mimeType))
        {
            if (mimeType.contains("application/epub"))
            {
                file.setFileType(FileType.EPUB);

                try
                {
                    extractEpubMetadata(file);
                }
                catch (Exception ex)
                {
                    // Failures that escape extractEpubMetadata become a RuntimeException.
                    // TimeLimitedAnalyzer's worker logs it and reports the analysis as failed.
                    throw new RuntimeException(ex);
                }
            }
            else if (mimeType.contains("application/vnd.sun.xml.calc"))
                file.setFileType(FileType.SXC);
            else if (mimeType.contains("application/vnd.sun.xml.draw"))
                file.setFileType(FileType.SXD);
            else if (mimeType.contains("application/vnd.sun.xml.impress"))
                file.setFileType(FileType.SXI);
            else if (mimeType.contains("application/vnd.sun.xml.writer"))
                file.setFileType(FileType.SXW);
            else if (mimeType.contains("application/vnd.oasis.opendocument.text"))
                file.setFileType(FileType.ODT);
            else if (mimeType.contains("application/vnd.oasis.opendocument.graphics"))
                file.setFileType(FileType.ODG);
            else if (mimeType.contains("application/vnd.oasis.opendocument.spreadsheet"))
                file.setFileType(FileType.ODS);
            else if (mimeType.contains("application/vnd.oasis.opendocument.presentation"))
                file.setFileType(FileType.ODP);
        }

        // These name-based checks can replace a type that was set from the mimetype above.
        if (containsEntry(entries, "[Content_Types].xml"))
        {
            if (hasEntryWithPrefix(entries, "word/"))
                file.setFileType(FileType.DOCX);
            else if (hasEntryWithPrefix(entries, ""))
                file.setFileType(FileType.XLSX);
            else if (hasEntryWithPrefix(entries, ""))
                file.setFileType(FileType.PPTX);
            else
                // Note: technically it could be e.g. XLSM or another
                // compatible type
                file.setFileType(FileType.DOCX);
        }

        // A manifest makes the archive a JAR, unless it also holds an updater script, in which
        // case it is set back to ZIP.
        if (containsEntry(entries, "META-INF/MANIFEST.MF"))
        {
            file.setFileType(FileType.JAR);

            if (containsEntry(entries,
                    "META-INF/com/google/android/updater-script"))
                file.setFileType(FileType.ZIP);
        }

        // This check runs last, so an Android package is reported as APK even when the JAR rule
        // matched first.
        if (containsEntry(entries, "classes.dex")
                || containsEntry(entries, "AndroidManifest.xml"))
            file.setFileType(FileType.APK);
    }

    // Returns true if any name starts with the prefix (case-sensitive) or equals it ignoring case;
    // null names are skipped.
    private boolean hasEntryWithPrefix(List<ZipEntry> entries, String prefix)
    {
        for (ZipEntry entry : entries)
        {
            if ((null != entry.getName())
                    && (entry.getName().startsWith(prefix) || entry.getName()
                            .equalsIgnoreCase(prefix)))
            {
                return true;
            }
        }

        return false;
    }

    // Returns the first element that is a non-empty string or, for other types, any non-null
    // value. Returns null for a null or empty list, or when no element qualifies.
    private <T> T firstNonBlank(List<T> list)
    {
        if (null == list || list.isEmpty())
            return null;

        for (int i = 0, n = list.size(); i < n; i++)
        {
            final T value = list.get(i);
            if (value instanceof String)
            {
                if (StringUtils.isNotEmpty((CharSequence) value))
                    return value;
            }
            else if (value != null)
                return value;
        }

        return null;
    }

    private void extractEpubMetadata(FileObject file)
            throws RemoteException, IOException
    {
        final fennevio.apps.undelete.storage.io.FileObjectInputStream in = new fennevio.apps.undelete.storage.io.FileObjectInputStream(file, "",
                false);

        try
        {
            // epublib parses the whole archive from the stream, with "UTF-8" passed as the
            // encoding argument.
            final nl.siegmann.epublib.domain.Book book = new nl.siegmann.epublib.epub.EpubReader()
                    .readEpub(in, "UTF-8");
            final String title = book.getMetadata().getFirstTitle();
            final nl.siegmann.epublib.domain.Author author = firstNonBlank(book.getMetadata()
                    .getAuthors());

            // The book's first title becomes the original name. The author attribute is added only
            // when firstNonBlank found an author.
            file.setOriginalName(title);
            if (author != null)
                file.getAttributes()
                        .putIfNotEmpty(FileType.MetaTag.AUTHOR,
                                R.string.meta_key_author, author.toString());

        }
        catch (IOException e)
        {
            // Read errors are only logged, which leaves the type as EPUB without metadata. Other
            // exceptions propagate to classifyEntries.
            TinyLogger.error("Error", e);
        }
        finally
        {
            try
            {
                // Close failures are ignored so that they do not mask the outcome of the parse.
                in.close();
            }
            catch (Exception ignore)
            {
            }
        }
    }
}
