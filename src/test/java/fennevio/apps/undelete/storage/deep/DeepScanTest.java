/*
 * Writes seven sample files of seven types at fixed 4096-byte blocks of a 12 MB disk image. It
 * deep-scans the image with the analyzers the app registry reports, and checks that each file is
 * found at its block with its type and length. Samples come from mp3(), FileIndexTest,
 * RtStorageClientTest and literal bytes. The found MP3 is then saved, and the saved file is
 * compared with what was written.
 */
package fennevio.apps.undelete.storage.deep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;

import com.mpatric.mp3agic.ID3v24Tag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.registry.AppHolder;
import fennevio.apps.undelete.storage.CopyCallback;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.ScanListener;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.generic.GenericFileSystem;
import fennevio.apps.undelete.storage.generic.GenericFileSystemImpl;
import fennevio.apps.undelete.storage.svc.RtStorageClientTest;
import fennevio.apps.undelete.util.AnalyzerProvider;
import fennevio.apps.undelete.util.FileIndexTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepScanTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** An ID3v2 tag, then ten MPEG-1 layer III frames (128 kbit/s, 44.1 kHz: 417 bytes each). */
    public static byte[] mp3() throws Exception {
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle("Lost song");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag.toBytes());
        // Ten 417-byte frames add 4170 bytes after the tag, so the expected content size is the
        // tag's length plus 4170.
        for (int i = 0; i < 10; i++) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            out.write(frame);
        }
        return out.toByteArray();
    }

    /** The analyzers the app names find seven files of seven types in a disk image's blocks; one is saved byte for byte. */
    @Test
    public void deepScanFindsEachTypeAndSavesOne() throws Exception {
        // Both maps are keyed by block index, so key 2 means the file starts at byte 2 × 4096 =
        // 8192.
        Map<Integer, byte[]> files = new HashMap<>();
        Map<Integer, FileType> types = new HashMap<>();
        files.put(2, FileIndexTest.image("jpg"));
        types.put(2, FileType.JPG);
        files.put(4, FileIndexTest.image("png"));
        types.put(4, FileType.PNG);
        files.put(6, FileIndexTest.image("gif"));
        types.put(6, FileType.GIF);
        files.put(8, RtStorageClientTest.zip());
        types.put(8, FileType.ZIP);
        files.put(10, mp3());
        types.put(10, FileType.MP3);
        // An MNG: its signature, an MHDR of 64x48 and MEND, each chunk with a zero CRC.
        files.put(12, java.nio.ByteBuffer.allocate(60).put(new byte[] {(byte) 0x8A, 'M', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A})
                .putInt(28).putInt(0x4D484452).putInt(64).putInt(48).put(new byte[24]).putInt(0).putInt(0x4D454E44).putInt(0).array());
        types.put(12, FileType.MNG);
        // The CR LF after the EOF marker counts toward the written length, so the found size must
        // include it.
        files.put(14, "%PDF-1.4\n1 0 obj\n<< /Type /Catalog >>\nendobj\ntrailer\n<< /Root 1 0 R >>\n%%EOF\r\n".getBytes(StandardCharsets.US_ASCII));
        types.put(14, FileType.PDF);
        File disk = tmp.newFile("disk.img");
        try (RandomAccessFile f = new RandomAccessFile(disk, "rw")) {
            // The PDF analyzer looks for the trailer backwards from 10 MB past the header.
            f.setLength(12 << 20);
            for (Map.Entry<Integer, byte[]> e : files.entrySet()) {
                // The long literal keeps index × 4096 in long arithmetic. The files sit on even
                // blocks from 2 to 14, all well inside the 3072 blocks of 12 MB.
                f.seek(e.getKey() * 4096L);
                f.write(e.getValue());
            }
        }

        // The analyzer names come from whatever the registry's AnalyzerProvider reports; a type
        // missing from that list fails its assertion below.
        String[] analyzers = AppHolder.getRegistry().<AnalyzerProvider>resolve(AnalyzerProvider.class).getSupportedExtensions();
        GenericFileSystemImpl fs = new GenericFileSystemImpl(RuntimeEnvironment.getApplication(), GenericFileSystem.open(disk.getPath()),
                new StorageVolume(disk.getPath(), tmp.getRoot().getPath(), "ext4"), Arrays.asList(analyzers));
        Map<Long, FileObject> found = new HashMap<>();
        // The filter holds the ordinals of the seven expected types and is passed to the scan as
        // its type list.
        int[] filter = types.values().stream().mapToInt(Enum::ordinal).toArray();
        fs.performDeepScan(new ScanListener() {
            @Override public void onProgress(int progress, String path) {}
            // Only single-file reports are kept, keyed by file number, which the checks below
            // expect to equal the block the file was written at; a later report with the same
            // number replaces the earlier one.
            @Override public void onFileFound(FileObject file) { found.put(file.getNumber(), file); }
            @Override public void onFilesFound(FileObject folder, int len, long[] blocks, int max) {}
            @Override public void onFoldersFound(FileObject folder, int len, long[] blocks, int max) {}
            @Override public void onError(int errorId, String msg) {}
            @Override public IBinder asBinder() { return null; }
        }, 0, filter);

        for (Map.Entry<Integer, byte[]> e : files.entrySet()) {
            FileObject file = found.get((long) e.getKey());
            assertNotNull("nothing found at block " + e.getKey(), file);
            assertEquals(types.get(e.getKey()), file.getFileType());
            if (file.getFileType() == FileType.JPG) {
                // A JPEG ends where its decoder stopped reading, which may run past the last byte.
                assertTrue(file.getContentSize() >= e.getValue().length);
            } else {
                // Every type except JPEG must report exactly the written length, which for the MP3
                // is the tag plus 4170 bytes.
                assertEquals(types.get(e.getKey()) + " size", e.getValue().length, file.getContentSize());
            }
        }

        // The target sits in a subfolder of the temporary root that the test does not create
        // beforehand.
        File saved = new File(tmp.getRoot(), "saved/lost.mp3");
        assertTrue(fs.saveFile(found.get(10L), saved.getPath(), new CopyCallback() {
            // Answers true to every progress report; saveFile itself must also return true.
            @Override public boolean onProgress(long bytes) { return true; }
            @Override public IBinder asBinder() { return null; }
        }));
        // The arrays must be equal, so the saved file holds nothing beyond the last written frame.
        assertArrayEquals(files.get(10), Files.readAllBytes(saved.toPath()));
    }
}
