package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.util.FileIndexTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageScanActivityTest {

    /** Without root, images are carved out of ordinary files of the shared storage and listed. */
    @Test
    public void carvesImagesOutOfFiles() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cache.bin"))) {
            out.write(new byte[5000]);
            out.write(FileIndexTest.image("jpg"));
            out.write(new byte[3000]);
            out.write(FileIndexTest.image("png"));
            out.write(new byte[2000]);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ImageScanActivity activity = Robolectric.buildActivity(ImageScanActivity.class).setup().get();
        RecyclerView items = activity.findViewById(R.id.itemsView);
        for (int i = 0; i < 1200 && (items == null || items.getAdapter() == null || items.getAdapter().getItemCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            items = activity.findViewById(R.id.itemsView);
        }
        assertEquals(2, items.getAdapter().getItemCount());
    }
}
