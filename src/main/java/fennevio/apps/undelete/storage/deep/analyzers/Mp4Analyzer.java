/*
 * Recognises ISO base media candidates by the ftyp box type. In the deep pass it parses them with
 * JAAD to fill duration, creation date and title, album and artist, to choose between the video
 * and audio types, and to estimate the content size. The size starts as the stream position after
 * parsing. It is then raised to an estimate taken from the chunk offset tables that collectBoxes
 * finds anywhere in the box tree.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;
import android.text.format.DateUtils;

import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.SeekableStream;
import fennevio.apps.undelete.storage.codec.StringDecoder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sourceforge.jaad.mp4.MP4Container;
import net.sourceforge.jaad.mp4.api.MetaData;
import net.sourceforge.jaad.mp4.api.Movie;
import net.sourceforge.jaad.mp4.api.Track;
import net.sourceforge.jaad.mp4.api.Type;
import net.sourceforge.jaad.mp4.boxes.Box;
import net.sourceforge.jaad.mp4.boxes.impl.ChunkOffsetBox;

import tiny.lib.log.TinyLogger;
import tiny.lib.misc.utils.StringUtils;

@ProvidesTypes({FileType.MP4, FileType.MP4A})
public class Mp4Analyzer extends TimeLimitedAnalyzer {
    private static final byte[] ftypMagic = {102, 116, 121, 112};

    public Mp4Analyzer(Context context) {
        super(context);
    }

    // Depth-first search that adds each box of the given type to streams. The children of a
    // matching box are not searched.
    private void collectBoxes(List<Box> boxes, long type, List<Box> streams) {
        for (Box b : boxes) {
            if (b.getType() == type) {
                streams.add(b);
            } else if (b.hasChildren()) {
                collectBoxes(b.getChildren(), type, streams);
            }
        }
    }

    @Override
    public boolean identify(FileObject fo, byte[] data, int offset) throws Exception {
        // The type is compared four bytes after the candidate start, past the box's size field.
        if (matchesAt(ftypMagic, data, offset + 4)) {
            fo.setDeletionTime(3221225472L);
            fo.setFileType(FileType.MP4);
            return true;
        }
        return false;
    }

    @Override
    protected boolean analyzeDeep(FileObject fo, byte[] data, int offset) throws Exception {
        List<Box> moov;
        long fileSize;
        SeekableStream task = fo.createTask(fo.getStorageSource());
        try {
            MP4Container container = new MP4Container(task);
            Movie movie = container.getMovie();
            if (movie == null) {
                return false;
            }
            fillMovieInfo(fo, movie);
            // After parsing, the stream position is the first size estimate, and the chunk offsets
            // below can only raise it.
            fo.setContentSize(task.tell());
            List<Box> boxes = container.getBoxes();
            if (boxes != null) {
                try {
                    // Video tracks take precedence: a file with both video and audio is MP4, one
                    // with only audio becomes MP4A, and one with neither keeps the type identify
                    // set. Failures here are ignored.
                    List<Track> videoTracks = movie.getTracks(Type.VIDEO);
                    List<Track> audioTracks = movie.getTracks(Type.AUDIO);
                    if (videoTracks != null && videoTracks.size() > 0) {
                        fo.setFileType(FileType.MP4);
                    } else if (audioTracks != null && audioTracks.size() > 0) {
                        fo.setFileType(FileType.MP4A);
                    }
                } catch (Throwable t) {
                }
                moov = new ArrayList<>();
                try {
                    // "stco" and "stso" boxes
                    collectBoxes(boxes, 1668232756L, moov);
                    collectBoxes(boxes, 1937007471L, moov);
                    for (Box b : moov) {
                        try {
                            if (b instanceof ChunkOffsetBox) {
                                ChunkOffsetBox stco = (ChunkOffsetBox) b;
                                long[] chunks = stco.getChunks();
                                // The end is estimated as the largest chunk offset plus the gap
                                // between the last two offsets, standing in for the final chunk's
                                // length: offsets 48, 5000 and 9000 give 9000 + 4000 = 13000. A
                                // single offset is used as is, and a null table gives 0.
                                long fileSize2 = 0;
                                if (chunks != null) {
                                    for (long chunk : chunks) {
                                        if (chunk > fileSize2) {
                                            fileSize2 = chunk;
                                        }
                                    }
                                    if (chunks.length > 1) {
                                        fileSize2 += chunks[chunks.length - 1] - chunks[chunks.length - 2];
                                    }
                                    fileSize = fileSize2;
                                } else {
                                    fileSize = 0;
                                }
                                // An estimate above the first constant is replaced by the second,
                                // smaller constant rather than being discarded.
                                if (fileSize > 6442450944L) {
                                    fileSize = 3221225472L;
                                }
                                // Taking the maximum keeps the larger of the parse position and
                                // every table's estimate, so the order in which boxes are visited
                                // does not change the result.
                                fo.setContentSize(Math.max(fo.getContentSize(), fileSize));
                            }
                        } catch (Throwable t2) {
                            TinyLogger.warn("Mp4Analyzer", "checkData()", t2, new Object[0]);
                        }
                    }
                    // Once the container and movie have parsed, the candidate is accepted even if
                    // the offset scan fails. Only an exception outside these inner try blocks
                    // returns false.
                    return true;
                } catch (Throwable th) {
                    TinyLogger.warn("Mp4Analyzer", "checkData()", th, new Object[0]);
                    return true;
                }
            }
            return true;
        } catch (Throwable t3) {
            TinyLogger.warn("Mp4Analyzer", "checkData()", t3, new Object[0]);
            return false;
        }
    }

    // Returns true for any new type whenever the old type is MP4, and false for any other old
    // type.
    @Override
    protected boolean isSameType(FileType oldType, FileType newType) {
        return oldType == FileType.MP4;
    }

    // A single try covers every step, so an exception, for example when getCreationTime returns
    // null, skips all the metadata after it. The name has the form artist - album - title and is
    // set only when join succeeds and the result is non-empty.
    private void fillMovieInfo(FileObject fo, Movie movie) {
        if (movie != null) {
            try {
                if (movie.getDuration() > 0.0d) {
                    fo.getAttributes().putIfNotEmpty(FileType.MetaTag.DURATION, R.string.meta_key_duration, DateUtils.formatElapsedTime(Math.round(movie.getDuration())));
                }
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.DATE_CREATED, R.string.meta_key_created, DateFormat.getDateInstance().format(new Date(movie.getCreationTime().getTime())));
                MetaData meta = movie.getMetaData();
                if (meta != null) {
                    String title = meta.get(MetaData.Field.TITLE);
                    String album = meta.get(MetaData.Field.ALBUM);
                    String artist = meta.get(MetaData.Field.ARTIST);
                    fo.getAttributes().putIfNotEmpty(FileType.MetaTag.TITLE, R.string.meta_key_title, title);
                    fo.getAttributes().putIfNotEmpty(FileType.MetaTag.ALBUM, R.string.meta_key_album, album);
                    fo.getAttributes().putIfNotEmpty(FileType.MetaTag.ARTIST, R.string.meta_key_artist, artist);
                    StringBuilder name = new StringBuilder();
                    boolean ok = StringDecoder.join(name, " - ", artist, album, title);
                    String str = name.toString();
                    if (ok && StringUtils.isNotEmpty(name)) {
                        fo.setOriginalName(str);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
