/*
 * Writes a generated JPEG and PNG into an otherwise unwritten 128 KB image at 4096-byte block
 * offsets, then deep scans it with the JPG and PNG analyzers, first aborted and then whole. It
 * checks that the image category holds both files with their block numbers and sizes. Restores
 * follow, one normal and one with the abort flag already set.
 */
package fennevio.apps.undelete.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import androidx.recyclerview.widget.SortedList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.deep.analyzers.JpgAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.PngAnalyzer;
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;
import fennevio.apps.undelete.ui.base.MessageState;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileIndexTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    public static byte[] image(String format) throws Exception {
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                // A gradient so the encoders get varied pixels: red x*6 reaches 39*6 = 234 and
                // green y*8 reaches 29*8 = 232, both inside a byte, with blue fixed at 0x40.
                img.setRGB(x, y, (x * 6) << 16 | (y * 8) << 8 | 0x40);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** A 128 KB disk image holding the JPEG at block 3 and the PNG at block 12. */
    public static File disk(File disk, byte[] jpeg, byte[] png) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(disk, "rw")) {
            // 32 * 4096 = 131072 bytes. The JPEG lands at 3*4096 = 12288 and the PNG at 12*4096 =
            // 49152, so a JPEG under 9 blocks (36864 bytes) cannot overlap the PNG.
            f.setLength(32 * 4096);
            f.seek(3 * 4096);
            f.write(jpeg);
            f.seek(12 * 4096);
            f.write(png);
        }
        return disk;
    }

    /** A deep scan finds the images in their category, also after an aborted one; one is restored, an aborted one is not. */
    @Test
    public void scanAndRestore() throws Exception {
        byte[] jpeg = image("jpg");
        byte[] png = image("png");
        File disk = disk(tmp.newFile("sd.img"), jpeg, png);
        FileIndex index = FileIndex.instance;
        assertNotNull(index.getVolumes());

        // The analyzers are handed over by class name.
        RemoteFileSystem fs = index.openFileSystem(new StorageVolume(disk.getPath(), tmp.getRoot().getPath(), "vfat"), true,
                new String[] {JpgAnalyzer.class.getName(), PngAnalyzer.class.getName()});
        // File types are passed as enum ordinals.
        int[] types = {FileType.JPG.ordinal(), FileType.PNG.ordinal()};
        // A deep scan aborted at its first progress report leaves the next one to run whole.
        index.scan(fs, false, true, true, types, new ArrayList<>(), (p, m) -> {
            index.abort();
            return Unit.INSTANCE;
        });
        // Robolectric's main looper is paused, so work queued for the main thread runs only when
        // idle() is called. Results are read or cleared only after it.
        shadowOf(Looper.getMainLooper()).idle();
        index.clearResults();
        MessageState result = index.scan(fs, false, true, true, types, new ArrayList<>(), (p, m) -> Unit.INSTANCE);
        assertNull(result.getMessage());
        shadowOf(Looper.getMainLooper()).idle();

        // categories() maps a category to a Pair whose first member is the sorted list of found
        // files.
        SortedList<FileObject> images = index.categories().get(FileType.PNG.category).first;
        assertEquals(2, images.size());
        assertEquals(FileType.JPG, images.get(0).getFileType());
        // The number is the block where the image was written, 3 here and 12 for the PNG.
        assertEquals(3, images.get(0).getNumber());
        // The JPEG's size is only bounded below, while the PNG's must equal its length exactly.
        assertTrue(images.get(0).getContentSize() >= jpeg.length);
        FileObject pngFile = images.get(1);
        assertEquals(FileType.PNG, pngFile.getFileType());
        assertEquals(12, pngFile.getNumber());
        assertEquals(png.length, pngFile.getContentSize());

        File restored = new File(tmp.getRoot(), "out/restored.png");
        // restore gives a non-null result on success and creates the missing out folder. With the
        // flag already true it gives null and leaves no file.
        assertNotNull(AppStorage.instance.restore(pngFile, restored, new AtomicBoolean(false), null));
        assertArrayEquals(png, Files.readAllBytes(restored.toPath()));

        File aborted = new File(tmp.getRoot(), "out/aborted.png");
        assertNull(AppStorage.instance.restore(pngFile, aborted, new AtomicBoolean(true), null));
        assertFalse(aborted.exists());
    }
}
