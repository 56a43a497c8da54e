/*
 * Builds a real SQLite sms table, deletes two rows, and runs RecordScanner over the raw file
 * bytes. It checks that the deleted rows' body and address come back. The options lambda installs
 * an entry callback that records "body|address" for each cell the scanner hands over.
 */
package fennevio.apps.undelete.storage.sqlite;

import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.undelete.storage.io.RandomAccessInputStream;
import fennevio.apps.undelete.storage.sqlite.messages.SmsStorage;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class RecordScannerTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Rows deleted with secure_delete off are carved back out of the file's pages. */
    @Test
    public void recoversDeletedSms() throws Exception {
        File file = new File(tmp.getRoot(), "mmssms.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // With secure_delete off, SQLite does not overwrite deleted content, so the removed rows'
        // bytes stay in the file's pages.
        db.rawQuery("PRAGMA secure_delete=OFF", null).close();
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER, type INTEGER, body TEXT)");
        // Rows get _id 1 to 20 while i runs from 0. So _id 3 holds i = 2 ("message number 2",
        // address +15550002), and _id 7 holds i = 6.
        for (int i = 0; i < 20; i++) {
            db.execSQL("INSERT INTO sms (thread_id, address, date, type, body) VALUES (?, ?, ?, ?, ?)",
                    new Object[] {1, "+1555000" + i, 1700000000000L + i, 1, "message number " + i});
        }
        db.execSQL("DELETE FROM sms WHERE _id IN (3, 7)");
        db.close();

        SmsStorage storage = new SmsStorage(file.getAbsolutePath());
        List<String> bodies = new ArrayList<>();
        try (RandomAccessInputStream in = new RandomAccessInputStream(new RandomAccessFile(file, "r"))) {
            RecordScanner.INSTANCE.scan(in, storage, options -> {
                options.setEntryCallback(cell -> {
                    bodies.add(String.valueOf(cell.get("body")) + "|" + cell.get("address"));
                    return true;
                });
                // The options block is a Kotlin function returning Unit, so the Java lambda must
                // return Unit.INSTANCE.
                return Unit.INSTANCE;
            });
        }
        // The whole list goes into the failure message, so a miss shows what was recovered.
        assertTrue(bodies.toString(), bodies.contains("message number 2|+15550002"));
        assertTrue(bodies.toString(), bodies.contains("message number 6|+15550006"));
    }
}
