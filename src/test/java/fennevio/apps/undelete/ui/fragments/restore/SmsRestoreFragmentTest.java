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

import fennevio.apps.undelete.storage.sqlite.Record;
import fennevio.apps.undelete.ui.AppDataRestoreActivity;
import fennevio.apps.undelete.ui.HtmlPreviewActivity;
import fennevio.apps.undelete.ui.base.CellGroup;

@RunWith(RobolectricTestRunner.class)
public class SmsRestoreFragmentTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int listed(SmsRestoreFragment screen) {
        int n = 0;
        for (CellGroup group : screen.getAdapter().getGroups()) {
            n += group.getItems().size();
        }
        return n;
    }

    /** The SMS screen copies the app's database through the root service, lists the deleted messages and exports them as HTML. */
    @Test
    public void listsDeletedMessagesAndExportsThem() throws Exception {
        File data = tmp.newFolder("telephony");
        File databases = new File(data, "databases");
        databases.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(databases, "mmssms.db"), null);
        db.rawQuery("PRAGMA secure_delete=OFF", null).close();
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER, type INTEGER, body TEXT)");
        for (int i = 0; i < 12; i++) {
            db.execSQL("INSERT INTO sms (thread_id, address, date, type, body) VALUES (?, ?, ?, ?, ?)",
                    new Object[] {1, "+1555000" + (i % 2), 1700000000000L + i * 60000L, 1 + i % 2, "message number " + i});
        }
        db.execSQL("DELETE FROM sms WHERE _id IN (4, 7)");
        db.close();

        PackageInfo app = new PackageInfo();
        app.packageName = "com.android.providers.telephony";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.dataDir = data.getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDataRestoreActivity.class)
                .putExtra("app_type", 1).putExtra("app_package_info", app).putExtra("app_name", "Messages").putExtra("app_resolved", true);
        AppDataRestoreActivity activity = Robolectric.buildActivity(AppDataRestoreActivity.class, intent).setup().get();
        SmsRestoreFragment screen = (SmsRestoreFragment) activity.getSupportFragmentManager().getFragments().get(0);

        await(() -> listed(screen) == 2);
        for (CellGroup group : screen.getAdapter().getGroups()) {
            for (int i = 0; i < group.getItems().size(); i++) {
                group.getSelections().put(i, true);
            }
        }
        screen.exportSelected();
        Intent[] preview = new Intent[1];
        await(() -> preview[0] != null || (preview[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HtmlPreviewActivity.class.getName(), preview[0].getComponent().getClassName());
        String html = new String(Files.readAllBytes(new File(preview[0].getStringExtra("file_name")).toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("message number 3"));
        assertTrue(html.contains("message number 6"));
        assertFalse(html.contains("message number 5"));
    }
}
