/*
 * Each test writes a zip onto a disk image or FAT card image through PreviewSteps, scans it, and
 * opens PreviewActivity on the found file. It then checks one action: that the file's shared Uri
 * reads back its bytes, that Save writes the bytes and View offers the folder, and that Shred
 * overwrites the file's first block on the card. Dialogs are found through ShadowAlertDialog and
 * confirmed with their positive button, and each wait goes through PreviewSteps.await.
 */
package fennevio.apps.undelete.ui.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.registry.AppHolder;
import fennevio.apps.undelete.content.UriResolver;
import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.svc.RtStorageClientTest;
import fennevio.apps.undelete.ui.PreviewActivity;
import fennevio.apps.undelete.ui.PreviewSteps;
import fennevio.apps.undelete.util.FileIndex;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActionsTest {

    @Rule public PreviewSteps.Unmount unmount = new PreviewSteps.Unmount();

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The Uri a previewed file is shared under reads back its bytes. */
    @Test
    public void sharedUriGivesTheFileBytes() throws Exception {
        byte[] zip = RtStorageClientTest.zip();
        PreviewSteps.open(PreviewSteps.scan(PreviewSteps.disk(tmp.newFile("disk.img"), zip), FileType.ZIP));
        // Looks up the UriResolver from the app registry and maps the first found file to the Uri
        // it is shared under.
        Uri uri = AppHolder.getRegistry().<UriResolver>resolve(UriResolver.class).toUri(FileIndex.instance.foundFiles().get(0));
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // The spare byte means that if the stream yields more than the zip, n exceeds its
            // length and the comparison fails.
            byte[] shared = new byte[zip.length + 1];
            int n = in.read(shared);
            assertArrayEquals(zip, Arrays.copyOf(shared, n));
        }
    }

    /** Save, after the reward video, writes the previewed file to the Undeleter folder of the shared storage, which View offers. */
    @Test
    public void saveWritesTheFile() throws Exception {
        byte[] zip = RtStorageClientTest.zip();
        PreviewActivity activity = PreviewSteps.open(PreviewSteps.scan(PreviewSteps.disk(tmp.newFile("disk.img"), zip), FileType.ZIP));
        activity.savePreview();
        AlertDialog[] gate = new AlertDialog[1];
        // The array keeps the dialog the lambda found so that its positive button can be clicked
        // afterwards.
        PreviewSteps.await(() -> (gate[0] = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog()) != null);
        gate[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "Undeleter");
        // Waits until the first file written reaches the zip's full length, so the comparison does
        // not read a partial write.
        PreviewSteps.await(() -> folder.list() != null && folder.list().length > 0 && folder.listFiles()[0].length() == zip.length);
        assertArrayEquals(zip, Files.readAllBytes(folder.listFiles()[0].toPath()));
        // The restore's message offers View: the system's chooser, on the folder written to.
        PreviewSteps.pressView(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real intent in EXTRA_INTENT, and that intent's data must be the
        // folder's file Uri.
        assertEquals(Uri.fromFile(folder), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    /** Shred from the preview, confirmed, overwrites the file's first block on the FAT card. */
    @Test
    public void shredOverwritesTheFirstBlock() throws Exception {
        byte[] zip = RtStorageClientTest.zip();
        // "NOTES   ZIP" is the FAT 8.3 directory form: the name padded to eight characters,
        // followed by the three-letter extension.
        File disk = PreviewSteps.card(tmp.newFile("card.img"), "NOTES   ZIP", zip);
        PreviewActivity activity = PreviewSteps.open(PreviewSteps.scan(disk, FileType.ZIP, true));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_shred));
        AlertDialog[] confirm = new AlertDialog[1];
        PreviewSteps.await(() -> (confirm[0] = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog()) != null);
        confirm[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PreviewSteps.await(activity::isFinishing);
        // The 512-byte block at 3 × 512 = 1536 is where the card image holds the file's first
        // block.
        byte[] block = Arrays.copyOfRange(Files.readAllBytes(disk.toPath()), 3 * 512, 4 * 512);
        assertTrue(activity.isFinishing());
        // Any change from the zip's first 512 bytes counts as overwritten.
        assertFalse(Arrays.equals(Arrays.copyOf(zip, 512), block));
    }
}
