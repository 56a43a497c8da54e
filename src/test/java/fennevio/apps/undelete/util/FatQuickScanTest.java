/*
 * Builds a tiny FAT12 image by hand with two deleted root entries and one live entry, then runs
 * FileIndex over it. The test checks that only the two deleted entries are found, with their
 * names, types and sizes, and restores the deleted text file through AppStorage to compare its
 * bytes. The volume layout is sector 0 boot, sector 1 FAT, sector 2 root directory, then data from
 * cluster 2 at sector 3.
 */
package fennevio.apps.undelete.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;
import fennevio.apps.undelete.ui.base.MessageState;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class FatQuickScanTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A FAT12 volume: boot sector, one FAT, a root directory sector, then 1-sector clusters. */
    static void entry(ByteBuffer dir, int index, String name83, int attr, int cluster, int size) {
        // Writes root slot index with the 11-byte 8.3 name (no dot, space padded) at index*32, the
        // first cluster as 16 bits at offset 26 and the size as 32 bits at offset 28,
        // little-endian by the buffer's order. name83 must give at least 11 ISO-8859-1 bytes or
        // put throws.
        byte[] name = name83.getBytes(StandardCharsets.ISO_8859_1);
        dir.position(index * 32);
        dir.put(name, 0, 11);
        dir.put(11, (byte) attr);
        dir.putShort(index * 32 + 26, (short) cluster);
        dir.putInt(index * 32 + 28, size);
    }

    /** The quick scan finds a deleted file of a FAT volume, which is then restored. */
    @Test
    public void findsDeletedFile() throws Exception {
        byte[] content = new byte[700];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) ('a' + i % 26);
        }
        ByteBuffer disk = ByteBuffer.allocate(64 * 512).order(ByteOrder.LITTLE_ENDIAN);
        // Standard boot-sector fields: 512 bytes per sector, 1 sector per cluster, 1 reserved
        // sector, 1 FAT, 16 root entries (16*32 = one 512-byte sector), 64 sectors in all and 1
        // sector per FAT. 64-3 = 61 clusters keeps it FAT12.
        disk.putShort(0x0B, (short) 512).put(0x0D, (byte) 1).putShort(0x0E, (short) 1).put(0x10, (byte) 1)
                .putShort(0x11, (short) 16).putShort(0x13, (short) 64).putShort(0x16, (short) 1);
        // 0x55 0xAA at 510 is the boot-sector signature.
        disk.put(510, (byte) 0x55).put(511, (byte) 0xAA);
        // FAT: clusters 2 and 3 free (the deleted file's), cluster 4 holds a live file.
        disk.put(512, (byte) 0xF8).put(513, (byte) 0xFF).put(514, (byte) 0xFF);
        // FAT12 packs two 12-bit entries into three bytes. Bytes 518..520 hold entries 4 and 5:
        // entry 4 = 0xFF | (0x0F & 0x0F) << 8 = 0xFFF, end of chain. Entry 5 = (0x0F >> 4) | 0 <<
        // 4 = 0, free, as are entries 2 and 3 in the zeroed bytes 515..517.
        disk.put(512 + 6, (byte) 0xFF).put(512 + 7, (byte) 0x0F);
        // Root directory sector 2 starts at 2*512 = 1024.
        ByteBuffer root = ByteBuffer.wrap(disk.array(), 1024, 512).slice().order(ByteOrder.LITTLE_ENDIAN);
        // 0xE5 as the first name byte marks a deleted entry. At 512-byte clusters, 700 bytes need
        // clusters 2 and 3.
        entry(root, 0, "\u00e5EPORT  TXT", 0x20, 2, content.length);
        entry(root, 1, "LIVE    TXT", 0x20, 4, 10);
        entry(root, 2, "\u00e5ONG    M4A", 0x20, 5, 10);
        // Cluster 2 sits at sector 3, so byte 1536. The last 188 bytes spill into cluster 3 at
        // 2048.
        System.arraycopy(content, 0, disk.array(), 3 * 512, content.length);
        File image = tmp.newFile("card.img");
        Files.write(image.toPath(), disk.array());

        FileIndex index = FileIndex.instance;
        RemoteFileSystem fs = index.openFileSystem(new StorageVolume(image.getPath(), tmp.getRoot().getPath(), "vfat"), false, new String[0]);
        MessageState result = index.scan(fs, true, false, true, null, new ArrayList<>(), (p, m) -> Unit.INSTANCE);
        assertNull(result.getMessage());

        // Only the two 0xE5 entries count, and the live LIVE.TXT is not among them. The assertions
        // expect the list in directory order.
        assertEquals(2, index.foundFiles().size());
        // Types follow the declared extension: "m4a" is MP4A.
        assertEquals(FileType.MP4A, index.foundFiles().get(1).getFileType());
        FileObject found = index.foundFiles().get(0);
        // The deleted marker replaced the first letter, which comes back as an underscore.
        assertEquals("_EPORT.TXT", found.getOriginalName());
        assertEquals(FileType.TXT, found.getFileType());
        assertEquals(content.length, found.getContentSize());

        File restored = new File(tmp.getRoot(), "report.txt");
        // Equal bytes need all 700 read back across both free clusters, 512 from cluster 2 and 188
        // from cluster 3.
        AppStorage.instance.restore(found, restored, new AtomicBoolean(false), null);
        assertArrayEquals(content, Files.readAllBytes(restored.toPath()));
    }
}
