/*
 * Checks that a PNG written to a temporary file opens as an image preview once it is wrapped as a
 * found file with its size and type set. The preview screen is started from its own intent
 * factory. The test then polls the main looper until the preview's image view holds a drawable,
 * because the picture is set by work that is posted after setup returns.
 */
package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.GenericFileObject;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.ui.fragments.preview.ImagePreviewFragment;
import fennevio.apps.undelete.util.FileIndexTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    /**
     * A fresh folder for each test, deleted when the test ends; both the carved file and the
     * volume's mount path live in it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** An image carved out of an ordinary file opens in the image preview. */
    @Test
    public void foundImageIsPreviewed() throws Exception {
        byte[] png = FileIndexTest.image("png");
        File file = tmp.newFile("carved.png");
        java.nio.file.Files.write(file.toPath(), png);
        GenericFileObject carved = new GenericFileObject(file);
        // Size and type are set by hand, standing in for what a scan would record about a carved
        // file.
        carved.setContentSize(png.length);
        carved.setFileType(FileType.PNG);
        // The second argument is the temporary folder, the same folder that holds the carved file;
        // the first is a device path and the last a file system type.
        StorageVolume volume = new StorageVolume("/dev/storage", tmp.getRoot().getPath(), "fuse");

        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, PreviewActivity.Companion.createIntent(carved, volume, false))
                .setup().get();
        Fragment preview = activity.getSupportFragmentManager().findFragmentById(R.id.previewFrame);
        assertTrue(preview instanceof ImagePreviewFragment);
        ImageView image = preview.requireView().findViewById(R.id.imageView);
        // Up to 800 rounds of idling the main looper and sleeping 25 ms, about 20 seconds; the
        // loop stops as soon as a drawable is set.
        for (int i = 0; i < 800 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull(image.getDrawable());
    }
}
