/*
 * Builds a chat-app database (messages with two rows deleted, plus the extra tables the search
 * uses to recognise it) and writes its bytes into the unused tail of a freshly made ext4 image. It
 * loop-mounts that image at /data and opens the app's screen as not installed, with an empty data
 * folder, so any listed message can only come from the volume. It waits for the search jobs to
 * appear and then finish, recording the highest percent they showed. This needs the host's
 * mkfs.ext4, mount and umount, and the right to mount at /data.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.undelete.ui.AppDataRestoreActivity;
import fennevio.apps.undelete.ui.base.JobFragment;

/** A not-installed app's screen searches the data volume and lists the messages of the database its deleted folder left in free blocks. */
@RunWith(RobolectricTestRunner.class)
public class UninstalledAppSearchTest {

    @Rule public fennevio.apps.undelete.ui.PreviewSteps.Unmount unmount = new fennevio.apps.undelete.ui.PreviewSteps.Unmount();

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static void run(String... command) throws Exception {
        // Runs a host command with its output passed through and fails with the command line as
        // the message unless it exits with 0.
        assertEquals(String.join(" ", command), 0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Test
    public void leftDatabaseIsFoundOnTheDataVolume() throws Exception {
        File msgstore = new File(AppDataRestoreTest.whatsAppData(tmp.newFolder()), "databases/msgstore.db");
        // The other tables by which the search tells the app's database.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(msgstore.getPath(), null, 0);
        for (String table : new String[] {"chat_list", "group_participants", "media_refs", "messages_ffs", "messages_ffs_content", "props", "receipts"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY)");
        }
        db.close();
        byte[] database = Files.readAllBytes(msgstore.toPath());
        // The data partition: ext4, its last blocks free but still holding the database.
        File image = tmp.newFile("userdata.img");
        try (RandomAccessFile f = new RandomAccessFile(image, "rw")) {
            // 16 << 20 gives a 16 MiB image.
            f.setLength(16 << 20);
        }
        // The image uses 4096-byte blocks and no journal. -F lets mkfs format a regular file.
        run("mkfs.ext4", "-q", "-F", "-b", "4096", "-O", "^has_journal", image.getPath());
        try (RandomAccessFile f = new RandomAccessFile(image, "rw")) {
            // Written after formatting, at 16777216 − 64 × 4096 = 16515072, into the last 64
            // blocks, which no file uses. The database stays inside the image only while it is
            // under 256 KiB.
            f.seek((16 << 20) - 64 * 4096);
            f.write(database);
        }
        File dataMount = new File("/data");
        // made records whether this test created /data, so that cleanup removes only a folder it
        // made.
        boolean made = dataMount.mkdir();
        run("mount", "-o", "loop", image.getPath(), "/data");
        try {
            AppDataRestoreActivity activity = AppDataRestoreTest.open(2, tmp.newFolder(), false);
            MessageRestoreFragment screen = (MessageRestoreFragment) activity.getSupportFragmentManager().getFragments().get(0);
            float[] percent = {0};
            boolean[] started = {false};
            AppDataRestoreTest.await(() -> {
                // started latches once any job is seen, so an empty job list before the search
                // begins does not end the wait.
                started[0] |= !JobFragment.getJobs(screen).isEmpty();
                for (JobFragment.Job job : JobFragment.getJobs(screen)) {
                    String text = job.getProgress().getProgressText().getText().toString();
                    if (text.endsWith("%")) {
                        // The number before the % is parsed, for example "42.5%" gives 42.5, and
                        // the largest value seen is kept.
                        percent[0] = Math.max(percent[0], Float.parseFloat(text.substring(0, text.length() - 1)));
                    }
                }
                return started[0] && JobFragment.getJobs(screen).isEmpty();
            });
            Set<Object> listed = new HashSet<>();
            screen.getAdapter().getGroups().forEach(g -> g.getItems().forEach(m -> listed.add(m.get("data"))));
            assertTrue(listed.toString(), listed.contains("chat 4") && listed.contains("chat 7"));
            assertTrue(percent[0] + "%", percent[0] > 0 && percent[0] <= 100);
        } finally {
            // A lazy unmount detaches the volume even if files on it are still open.
            run("umount", "-l", "/data");
            if (made) {
                dataMount.delete();
            }
        }
    }
}
