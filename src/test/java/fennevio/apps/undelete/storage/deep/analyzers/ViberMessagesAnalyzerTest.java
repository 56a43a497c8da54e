/*
 * Checks the messages analyzer's schema match against small SQLite databases built in a temporary
 * folder. The matches helper creates one table per name, each with only an _id column. It reports
 * success only if matchesSchema returns true and the file has also been retyped from SQLITE to
 * VIBER_MESSAGES_DB.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.GenericFileObject;

@RunWith(RobolectricTestRunner.class)
public class ViberMessagesAnalyzerTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private boolean matches(String... tables) throws Exception {
        // Naming the file by table count keeps the two calls apart: 7.db and 6.db.
        File path = new File(tmp.getRoot(), tables.length + ".db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String table : tables) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY)");
        }
        FileObject file = new GenericFileObject(path);
        // Setting SQLITE first means the later type check shows that the analyzer changed the type
        // itself.
        file.setFileType(FileType.SQLITE);
        try {
            return new ViberMessagesAnalyzer(RuntimeEnvironment.getApplication()).matchesSchema(file, db)
                    && file.getFileType() == FileType.VIBER_MESSAGES_DB;
        } finally {
            // The database is closed after the check, whether it returned or threw.
            db.close();
        }
    }

    /** A database with Viber's tables is typed as Viber's messages; one lacking any of them is not. */
    @Test
    public void viberTablesTypeTheDatabase() throws Exception {
        assertTrue(matches("messages", "conversations", "participants", "messages_calls", "stickers", "backgrounds", "purchase"));
        // The set without purchase must fail, so that one table decides the outcome here.
        assertFalse(matches("messages", "conversations", "participants", "messages_calls", "stickers", "backgrounds"));
    }
}
