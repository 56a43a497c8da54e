/*
 * Builds SQLite databases shaped like each app's store in a temporary data folder and deletes two
 * rows with secure_delete off, so their bytes stay in the file. It starts AppDataRestoreActivity
 * for that folder and waits for the screen to list exactly those two deleted records. It then
 * selects and exports them and reads the HTML the preview is started on. Each test checks that
 * both deleted bodies appear and that a live row does not. The helpers await, appData, open and
 * whatsAppData are also used by UninstalledAppSearchTest.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fennevio.apps.undelete.ui.AppDataRestoreActivity;
import fennevio.apps.undelete.ui.HtmlPreviewActivity;
import fennevio.apps.undelete.ui.base.JobFragment;
import fennevio.apps.undelete.core.ui.R;

/** Each app-data screen over a database of its app, placed where the app keeps it: deleted records listed, two exported. */
@RunWith(RobolectricTestRunner.class)
public class AppDataRestoreTest {

    @Rule public fennevio.apps.undelete.ui.PreviewSteps.Unmount unmount = new fennevio.apps.undelete.ui.PreviewSteps.Unmount();

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each round runs the main looper forward 100 ms of virtual time and sleeps 20 ms of real time
     * so that background threads can advance. The 1500 rounds cap the wait at about 30 s of real
     * time. The condition is evaluated once more for the assertion, so a supplier with side
     * effects runs again.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The app's data folder with databases/<name>: rows 0..11 inserted by insert(i), rows 5 and 8 deleted. */
    static File appData(File data, String name, String create, String insert, java.util.function.IntFunction<Object[]> row) throws Exception {
        // The database must lie under databases/ inside the folder that open() passes as dataDir.
        new File(data, "databases").mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(data, "databases/" + name), null);
        // With secure_delete off, SQLite does not zero deleted content, so the deleted rows' bytes
        // remain in free space for the screen to find.
        db.rawQuery("PRAGMA secure_delete=OFF", null).close();
        db.execSQL(create);
        // Into the empty table the rows get _id i + 1. Deleting _id 5 and 8 therefore removes i =
        // 4 and i = 7, which is why bodies ending in 4 and 7 are expected while 6 (_id 7, still
        // live) is not.
        for (int i = 0; i < 12; i++) {
            db.execSQL(insert, row.apply(i));
        }
        // The table name is taken as the third word: "CREATE TABLE sms (...)" gives "sms". The
        // create statement must therefore begin with exactly "CREATE TABLE name ".
        db.execSQL("DELETE FROM " + create.split(" ")[2] + " WHERE _id IN (5, 8)");
        db.close();
        return data;
    }

    /** Started as the wizard's app list starts it. */
    static AppDataRestoreActivity open(int type, File data, boolean installed) {
        PackageInfo app = new PackageInfo();
        app.applicationInfo = new ApplicationInfo();
        // dataDir is the only field set, and it points the screen at the temporary folder.
        app.applicationInfo.dataDir = data.getPath();
        // In these tests app_type 0 yields a CallLogRestoreFragment and 1 to 3 a
        // MessageRestoreFragment, with 1 the SMS one. app_resolved says whether the app is
        // installed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDataRestoreActivity.class)
                .putExtra("app_type", type).putExtra("app_package_info", app).putExtra("app_name", "App").putExtra("app_resolved", installed);
        return Robolectric.buildActivity(AppDataRestoreActivity.class, intent).setup().get();
    }

    /** The HTML file the export wrote, once its preview is started. */
    private static String exported(AppDataRestoreActivity activity) throws Exception {
        Intent[] preview = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in the array and the left-hand check stops later polls, including await's last one, from
        // replacing it.
        await(() -> preview[0] != null || (preview[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HtmlPreviewActivity.class.getName(), preview[0].getComponent().getClassName());
        return new String(Files.readAllBytes(new File(preview[0].getStringExtra("file_name")).toPath()), StandardCharsets.UTF_8);
    }

    private static void exportsTheDeleted(AppDataRestoreActivity activity, String body) throws Exception {
        MessageRestoreFragment screen = (MessageRestoreFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Two items in all means exactly the two deleted rows. Live rows are not expected in the
        // list.
        await(() -> screen.getAdapter().getGroups().stream().mapToInt(g -> g.getItems().size()).sum() == 2);
        // Each conversation's checkbox selects its messages; the action mode's Export writes them.
        RecyclerView list = screen.getItemsView().getRecyclerView();
        // Without a measure and layout the RecyclerView has no child views, and no checkbox would
        // be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only group headers carry a checkbox. Item rows are skipped.
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof MessageRestoreFragment.GroupViewHolder) {
                ((MessageRestoreFragment.GroupViewHolder) list.getChildViewHolder(list.getChildAt(i))).getCheckBox().performClick();
            }
        }
        assertTrue(screen.getActionMode().getMenu().performIdentifierAction(R.id.restore_to_file, 0));
        if (screen instanceof SmsRestoreFragment) {
            // SMS asks where to: its one choice is the HTML file.
            android.widget.ListView[] choices = new android.widget.ListView[1];
            // Waits until the latest dialog's list exists and has rows before clicking its first
            // row.
            await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && (choices[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.list)) != null
                    && choices[0].getChildCount() > 0);
            choices[0].performItemClick(choices[0].getChildAt(0), 0, 0);
        }
        String html = exported(activity);
        // These are the deleted rows i = 4 and i = 7. Row 6 is live and must not be exported.
        assertTrue(html.contains(body + " 4"));
        assertTrue(html.contains(body + " 7"));
        assertFalse(html.contains(body + " 6"));
    }

    @Test
    public void sms() throws Exception {
        // Every row is in thread 1, while the address and type alternate with i between two
        // values.
        File data = appData(tmp.newFolder(), "mmssms.db", "CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER, type INTEGER, body TEXT)",
                "INSERT INTO sms (thread_id, address, date, type, body) VALUES (?, ?, ?, ?, ?)",
                i -> new Object[] {1, "+1555000" + (i % 2), 1700000000000L + i * 60000L, 1 + i % 2, "sms " + i});
        exportsTheDeleted(open(1, data, true), "sms");
    }

    @Test
    public void whatsApp() throws Exception {
        exportsTheDeleted(open(2, whatsAppData(tmp.newFolder()), true), "chat");
    }

    static File whatsAppData(File data) throws Exception {
        return appData(data, "msgstore.db", "CREATE TABLE messages (_id INTEGER PRIMARY KEY, key_remote_jid TEXT, key_from_me INTEGER, data TEXT, timestamp INTEGER, media_caption TEXT)",
                "INSERT INTO messages (key_remote_jid, key_from_me, data, timestamp) VALUES (?, ?, ?, ?)",
                i -> new Object[] {"1555000" + (i % 2) + "@s.whatsapp.net", i % 2, "chat " + i, 1700000000000L + i * 60000L});
    }

    @Test
    public void viber() throws Exception {
        File data = appData(tmp.newFolder(), "viber_messages", "CREATE TABLE messages (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, type INTEGER, body TEXT, description TEXT)",
                "INSERT INTO messages (address, date, type, body) VALUES (?, ?, ?, ?)",
                i -> new Object[] {"+1555000" + (i % 2), 1700000000000L + i * 60000L, i % 2, "viber " + i});
        exportsTheDeleted(open(3, data, true), "viber");
    }

    @Test
    public void callLog() throws Exception {
        // Numbers end in 1000 + i, so the deleted rows i = 4 and i = 7 give ...1004 and ...1007.
        File data = appData(tmp.newFolder(), "calllog.db", "CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER)",
                "INSERT INTO calls (number, date, duration, type) VALUES (?, ?, ?, ?)",
                i -> new Object[] {"+1212555" + (1000 + i), 1700000000000L + i * 60000L, 30 + i, 1 + i % 3});
        AppDataRestoreActivity activity = open(0, data, true);
        CallLogRestoreFragment screen = (CallLogRestoreFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = screen.getItemsView().getRecyclerView();
        await(() -> list.getAdapter().getItemCount() == 2);
        // Lays the list out again before each click, then clicks each of the two listed rows in
        // turn.
        for (int i = 0; i < 2; i++) {
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            list.getChildAt(i).performClick();
        }
        // Calls onScanComplete directly. Afterwards the HTML preview is expected to be started.
        screen.onScanComplete();
        String html = exported(activity);
        // Found numbers are written formatted for the locale.
        assertTrue(html.contains("+1 212-555-1004"));
        assertTrue(html.contains("+1 212-555-1007"));
        assertFalse(html.contains("+1 212-555-1006"));
    }
}
