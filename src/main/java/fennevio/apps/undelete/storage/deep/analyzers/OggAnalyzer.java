/*
 * Recognises Ogg candidates by the page capture pattern and marks them OGM when a Theora header
 * follows. In the deep pass it measures them by walking packets to the end of stream, and reads
 * Vorbis comments for artist, title and album. The same stream serves two readers in turn:
 * VorbisFile reads the headers first, then the stream is rewound for the packet walk.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.SeekableStream;
import fennevio.apps.undelete.storage.codec.StringDecoder;

import org.gagravarr.ogg.OggFile;
import org.gagravarr.ogg.OggPacket;
import org.gagravarr.ogg.OggPacketReader;
import org.gagravarr.vorbis.VorbisFile;

@ProvidesTypes({FileType.OGG, FileType.OGM})
public class OggAnalyzer extends TimeLimitedAnalyzer {
    private static byte[] oggMagic = {79, 103, 103, 83};
    private static byte[] theoraMagic = {Byte.MIN_VALUE, 116, 104, 101, 111, 114, 97};

    public OggAnalyzer(Context context) {
        super(context);
    }

    @Override
    public boolean identify(FileObject fo, byte[] data, int offset) throws Exception {
        if (matchesAt(oggMagic, data, offset)) {
            fo.setFileType(FileType.OGG);
            fo.setDeletionTime(262144000L);
            // The Theora check sits 28 bytes after the candidate start; without a match the type
            // stays OGG.
            if (matchesAt(theoraMagic, data, offset + 28)) {
                fo.setFileType(FileType.OGM);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean analyzeDeep(FileObject fo, byte[] data, int offset) throws Exception {
        SeekableStream task = fo.createTask(fo.getStorageSource());
        // VorbisFile is built first and reads from the stream. The seek back to 0 lets the second
        // OggFile start its packet walk from the first page.
        VorbisFile vorbisFile = new VorbisFile(new OggFile(task));
        task.seek(0L);
        OggPacketReader reader = new OggFile(task).getPacketReader();
        // fileSize is updated after each packet read to the furthest byte read so far. An
        // exception ends the walk and keeps the last value, and a null or end-of-stream first
        // packet leaves it at 0.
        long fileSize = 0;
        OggPacket packet = reader.getNextPacket();
        try {
            while (packet != null && !packet.isEndOfStream()) {
                packet = reader.getNextPacket();
                fileSize = task.getHighWaterMark();
            }
        } catch (Exception e) {
        }
        fo.setContentSize(fileSize);
        if (vorbisFile.getComment() != null) {
            StringBuilder name = new StringBuilder();
            fo.getAttributes().putIfNotEmpty(FileType.MetaTag.ARTIST, R.string.meta_key_artist, vorbisFile.getComment().getArtist());
            fo.getAttributes().putIfNotEmpty(FileType.MetaTag.TITLE, R.string.meta_key_title, vorbisFile.getComment().getTitle());
            fo.getAttributes().putIfNotEmpty(FileType.MetaTag.ALBUM, R.string.meta_key_album, vorbisFile.getComment().getAlbum());
            StringDecoder.join(name, " - ", vorbisFile.getComment().getArtist(), vorbisFile.getComment().getAlbum(), vorbisFile.getComment().getTitle());
            // The original name is set from the join result whether or not it is empty.
            fo.setOriginalName(name.toString());
        }
        // The candidate is accepted whenever VorbisFile construction and the first packet read
        // succeed, since exceptions from those propagate.
        return true;
    }
}
