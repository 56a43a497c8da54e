/*
 * Recognises MP3 candidates by an ID3v2 header. In the deep pass it copies the candidate into a
 * temporary file so that mp3agic can parse version, layer, bitrate, duration, end offset and tags.
 * analyzeDeep drives the flow: copyToTemp fills the file, and the parsed Mp3File yields the stream
 * properties and the content size. fillTagInfo then builds the artist, title and album attributes
 * and an original name, calling fillCoverInfo to locate any embedded album image. analyzeDeep
 * deletes the temporary file when it finishes.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;
import android.text.format.DateUtils;

import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.Mp3File;

import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.SeekableStream;
import fennevio.apps.undelete.storage.codec.StringDecoder;

import tiny.lib.log.TinyLogger;
import tiny.lib.misc.utils.StringUtils;

@ProvidesTypes({FileType.MP3})
public class Mp3Analyzer extends TimeLimitedAnalyzer {
    private static final byte[] id3Magic = {73, 68, 51};

    public Mp3Analyzer(Context context) {
        super(context);
    }

    // Finds where the ID3v2 album image sits by re-reading the whole file mp3agic parsed and
    // searching it for the image bytes. indexOf returns the first match, or -1 when the bytes do
    // not occur verbatim. The four values are stored with a zero resource id, unlike the display
    // attributes, and any exception skips all of them.
    private void fillCoverInfo(FileObject fo, Mp3File mp3File) {
        try {
            if (mp3File.hasId3v2Tag()) {
                byte[] cover = mp3File.getId3v2Tag().getAlbumImage();
                if (cover != null) {
                    int size = cover.length;
                    // Absolute stream position of the image bytes inside the tag.
                    int offset = indexOf(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(mp3File.getFilename())), cover);
                    fo.getAttributes().putWithValue(FileType.MetaTag.INT_MP3_COVER_OFFSET, 0, Integer.valueOf(offset));
                    fo.getAttributes().putWithValue(FileType.MetaTag.INT_MP3_COVER_SIZE, 0, Integer.valueOf(size));
                    fo.getAttributes().putWithValue(FileType.MetaTag.INT_MP3_COVER_OBSOLETE, 0, Boolean.valueOf(mp3File.getId3v2Tag().getObseleteFormat()));
                    fo.getAttributes().putWithValue(FileType.MetaTag.INT_MP3_COVER_SYNC, 0, Boolean.valueOf(mp3File.getId3v2Tag().hasUnsynchronisation()));
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean identify(FileObject fo, byte[] data, int offset) throws Exception {
        // The check is done by isMp3Header, so only candidates that begin with an ID3v2 tag are
        // recognised here.
        if (isMp3Header(data, offset)) {
            fo.setFileType(FileType.MP3);
            fo.setDeletionTime(262144000L);
            return true;
        }
        return false;
    }

    @Override
    public boolean analyzeDeep(FileObject fo, byte[] data, int offset) throws Exception {
        // Two streams are opened. copyToTemp reads and closes the second one, while task stays
        // open until the finally block, and its high-water mark is used for the content size.
        SeekableStream task = fo.createTask(fo.getStorageSource());
        java.io.File tmp = copyToTemp(fo.createTask(fo.getStorageSource()));
        try {
            // mp3agic scans the copied file with a 64 KiB buffer. If it throws, the exception
            // leaves the method, but the finally block still closes task and deletes the copy.
            Mp3File mp3File = new Mp3File(tmp, 65536, true);
            fo.getAttributes().putIfNotEmpty(FileType.MetaTag.VERSION, R.string.meta_key_version, mp3File.getVersion());
            fo.getAttributes().putIfNotEmpty(FileType.MetaTag.LAYER, R.string.meta_key_layer, mp3File.getLayer());
            fo.getAttributes().putIfNotEmpty(FileType.MetaTag.BITRATE, R.string.meta_key_bitrate, Integer.toString(mp3File.getBitrate()));
            long seconds = mp3File.getLengthInSeconds();
            if (seconds > 0) {
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.DURATION, R.string.meta_key_duration, DateUtils.formatElapsedTime(seconds));
            }
            // Bytes read past the last frame, such as a trailing tag, still count toward the recovered
            // size.
            // mp3agic's end offset is the last frame's last byte.
            fo.setContentSize(Math.max(mp3File.getEndOffset() + 1, task.getHighWaterMark()));
            // fillTagInfo replaces this name only when it builds non-empty text.
            fo.setOriginalName(String.format("Version %s, layer %s", mp3File.getVersion(), mp3File.getLayer()));
            try {
                // Tag failures are swallowed, so the candidate is still accepted with its stream
                // properties.
                fillTagInfo(fo, mp3File);
            } catch (Exception e) {
            }
            return true;
        } finally {
            task.close();
            tmp.delete();
        }
    }

    // ID3v2 values are read first, and ID3v1 fills only those still empty. If StringDecoder.join
    // returns true, the name comes from these three fields. If it returns false, the ID3v2 TDAT
    // and TIME frames are appended instead, each decoded from its first frame's data after
    // skipping a fixed prefix. The original name is set only if the builder ends up non-empty.
    private void fillTagInfo(FileObject fo, Mp3File mp3File) {
        String time;
        String date;
        try {
            boolean hasTag = mp3File.hasId3v2Tag();
            String artistName = null;
            String trackName = null;
            String albumName = null;
            if (hasTag) {
                artistName = mp3File.getId3v2Tag().getTitle();
                trackName = mp3File.getId3v2Tag().getArtist();
                albumName = mp3File.getId3v2Tag().getAlbum();
                fillCoverInfo(fo, mp3File);
            }
            if (mp3File.hasId3v1Tag()) {
                if (StringUtils.isEmpty(artistName)) {
                    artistName = mp3File.getId3v1Tag().getTitle();
                }
                if (StringUtils.isEmpty(trackName)) {
                    trackName = mp3File.getId3v1Tag().getArtist();
                }
                if (StringUtils.isEmpty(albumName)) {
                    albumName = mp3File.getId3v1Tag().getAlbum();
                }
            }
            StringBuilder fileName = new StringBuilder();
            fo.getAttributes().putIfNotEmpty(FileType.MetaTag.ARTIST, R.string.meta_key_artist, trackName);
            fo.getAttributes().putIfNotEmpty(FileType.MetaTag.TITLE, R.string.meta_key_title, artistName);
            fo.getAttributes().putIfNotEmpty(FileType.MetaTag.ALBUM, R.string.meta_key_album, albumName);
            if (!StringDecoder.join(fileName, " - ", trackName, albumName, artistName)) {
                String time2 = null;
                String date2 = null;
                // Without an ID3v2 tag or frame map, date2 and time2 stay null, so this branch
                // adds no text or attributes.
                if (mp3File.hasId3v2Tag() && mp3File.getId3v2Tag().getFrameSets() != null) {
                    ID3v2FrameSet time3 = mp3File.getId3v2Tag().getFrameSets().get("TIME");
                    ID3v2FrameSet date3 = mp3File.getId3v2Tag().getFrameSets().get("TDAT");
                    if (time3 != null && time3.getFrames() != null && time3.getFrames().size() > 0) {
                        time = StringDecoder.decode(time3.getFrames().get(0).getData(), 3, time3.getFrames().get(0).getDataLength() - 4);
                    } else {
                        time = null;
                    }
                    if (date3 == null || date3.getFrames() == null || date3.getFrames().size() <= 0) {
                        date = null;
                    } else {
                        date = StringDecoder.decode(date3.getFrames().get(0).getData(), 3, date3.getFrames().get(0).getDataLength() - 4);
                    }
                    date2 = date;
                    time2 = time;
                }
                StringDecoder.join(fileName, " - ", date2, time2);
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.DATE, R.string.meta_key_date, date2);
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.TIME, R.string.meta_key_time, time2);
            }
            String str = fileName.toString();
            if (!StringUtils.isNotEmpty(str)) {
                return;
            }
            fo.setOriginalName(str);
        } catch (Exception e) {
            // Any other failure is only logged, and the name set by analyzeDeep stays in place.
            TinyLogger.warn("Mp3Analyzer", "fillFileInfo()", e, new Object[0]);
        }
    }

    // mp3agic reads files only: the candidate's bytes, up to MAX_COPY, go to a temporary file.
    private static final int MAX_COPY = 32 << 20;

    // Closes the caller's stream in every case, so that stream must not be reused afterwards.
    // Copying stops once 32 MiB have been written or read returns zero or less. An EOFException
    // ends the copy quietly, but other I/O errors propagate after the temporary file has been
    // created. The file is also marked for deletion when the VM exits.
    private static java.io.File copyToTemp(SeekableStream in) throws java.io.IOException {
        java.io.File tmp = java.io.File.createTempFile("mp3", ".mp3");
        tmp.deleteOnExit();
        try (java.io.OutputStream out = new java.io.FileOutputStream(tmp)) {
            byte[] buffer = new byte[65536];
            int total = 0;
            int n;
            while (total < MAX_COPY && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                total += n;
            }
        } catch (java.io.EOFException e) {
            // The device ends before the candidate's size limit: the bytes up to it are copied.
        } finally {
            in.close();
        }
        return tmp;
    }

    // A plain left-to-right search for the first index where part occurs in data. It returns -1
    // when there is no match and 0 for an empty part.
    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // After the three magic bytes, the fourth byte must be 2, 3 or 4 and the fifth must be 0,
    // matching the version and revision bytes of an ID3v2 header.
    private boolean isMp3Header(byte[] data, int offset) {
        return matchesAt(id3Magic, data, offset) && (data[offset + 3] == 2 || data[offset + 3] == 3 || data[offset + 3] == 4) && data[offset + 4] == 0;
    }
}
