/*
 * Runs the root-service storage client end to end. A 64-block image with one zip at block 7 is
 * analyzed through RemoteFileSystem, scanned for ZIP only, read back through a stream, and read
 * again through a mounted path. zip() builds the archive and is shared with DeepScanTest. Scan
 * results arrive through a ScanListenerRt.Stub that collects files in onFile, and the test polls
 * for them because they may land after performDeepScan returns.
 */
package fennevio.apps.undelete.storage.svc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.deep.analyzers.ZipAnalyzer;
import fennevio.apps.undelete.storage.generic.GenericFileSystem;
import fennevio.apps.undelete.storage.io.SeekableStream;
import fennevio.apps.undelete.storage.roots.StorageRoots;
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;
import fennevio.apps.undelete.storage.svc.remote.RtStorageClient;
import fennevio.apps.undelete.storage.svc.remote.ScanListenerRt;

@RunWith(RobolectricTestRunner.class)
public class RtStorageClientTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds an archive with one entry, notes.txt, holding a short UTF-8 text. Closing the
     * ZipOutputStream in the try finishes the archive before its bytes are taken.
     */
    public static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("notes.txt"));
            zip.write("deleted but not gone".getBytes("UTF-8"));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The client starts the root service, reaches it over the socket binder, scans an image and mounts what it found. */
    @Test
    public void deepScanThroughTheRootService() throws Exception {
        byte[] archive = zip();
        File image = tmp.newFile("disk.img");
        try (RandomAccessFile f = new RandomAccessFile(image, "rw")) {
            // 64 blocks of 4096 bytes make a 262144-byte image, and the archive starts at byte 7 ×
            // 4096 = 28672.
            f.setLength(64 * 4096);
            f.seek(7 * 4096);
            f.write(archive);
        }

        RtStorageClient client = RtStorageClient.Companion.getInstance();
        assertNotNull(client.getVolumes());

        RemoteFileSystem fs = client.analyze(new StorageVolume(image.getPath(), tmp.getRoot().getPath(), "ext4"), true,
                new String[] {ZipAnalyzer.class.getName()});
        List<FileObject> found = new ArrayList<>();
        fs.performDeepScan(new ScanListenerRt.Stub() {
            @Override public void onStatus(int status, String message) {}
            @Override public void onFile(FileObject file) { found.add(file); }
            @Override public void onFileFound(FileObject file, int cursor, long[] filter, int level) {}
            @Override public void onFileUpdated(FileObject file, int cursor, long[] filter, int level) {}
            // An error report is rethrown as RemoteException rather than ignored.
            @Override public void onError(int code, String message) throws RemoteException { throw new RemoteException(message); }
        }, 0, new int[] {FileType.ZIP.ordinal()});

        // Scan callbacks are one-way: they may land just after the scan call returns.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            // Polls at most 100 times at 50 ms each, about five seconds, and stops as soon as a
            // file arrives.
            Thread.sleep(50);
        }
        assertEquals(1, found.size());
        FileObject zipFile = found.get(0);
        assertEquals(FileType.ZIP, zipFile.getFileType());
        // The file number must equal the block the archive was written at.
        assertEquals(7, zipFile.getNumber());
        assertEquals(archive.length, zipFile.getContentSize());
        byte[] back = new byte[archive.length];
        // createTask opens a stream over the file's content through the remote file system, and
        // try-with-resources closes it after the read.
        try (SeekableStream in = zipFile.createTask(fs)) {
            in.readFully(back);
        }
        assertArrayEquals(archive, back);

        // The found files are mounted: the zip reads back through its path under the root.
        String root = StorageRoots.getDefaultRoot();
        fs.mount("fuse", root, 1, 0, 0);
        try {
            File mounted = new File(zipFile.buildPath(null));
            // The mounted path may appear late, so this waits up to about five seconds for it.
            for (int i = 0; i < 100 && !mounted.exists(); i++) {
                Thread.sleep(50);
            }
            assertArrayEquals(archive, Files.readAllBytes(mounted.toPath()));
        } finally {
            // Unmounting in finally releases the root even when the read or an assertion fails.
            GenericFileSystem.unMount(root);
        }
    }
}
