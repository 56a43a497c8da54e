/*
 * Shares a file to the secure delete screen by a content Uri, then checks that the file is gone
 * and that a toast reports one deleted file. The Files provider is registered under the test.files
 * authority. It answers every query with one _data row holding the path in its static field, and
 * that is how the screen gets from the Uri to a file path.
 */
package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import fennevio.apps.undelete.R;

@RunWith(RobolectricTestRunner.class)
public class SecureDeleteActivityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The files a gallery names by content Uri, as MediaStore answers for "_data". */
    public static class Files extends ContentProvider {
        /**
         * Static so that the provider instance registered with the resolver and the test read the
         * same file; it must be set before the screen starts.
         */
        static File file;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri, projection, selection and order: every query returns a single row whose
         * _data column is file's path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {file.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A file shared to the app is overwritten and deleted through the root service, and the count is shown. */
    @Test
    public void sharedFileIsDeleted() throws Exception {
        Files.file = tmp.newFile("secret.jpg");
        try (FileOutputStream out = new FileOutputStream(Files.file)) {
            // 20000 zero bytes give the file content to overwrite before it is deleted.
            out.write(new byte[20000]);
        }
        ShadowContentResolver.registerProviderInternal("test.files", new Files());
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://test.files/1"));

        SecureDeleteActivity activity = Robolectric.buildActivity(SecureDeleteActivity.class, share).setup().get();
        // Polls up to 1200 times at 25 ms, about 30 seconds, draining the main looper each round,
        // until the screen finishes itself after the delete.
        for (int i = 0; i < 1200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertFalse(Files.file.exists());
        // The toast must match the quantity string for a count of 1.
        assertEquals(activity.getResources().getQuantityText(R.plurals.secure_delete_count, 1).toString(), ShadowToast.getTextOfLatestToast());
    }
}
