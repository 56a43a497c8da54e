package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.ui.fragments.FiltersFragment;
import fennevio.apps.undelete.util.FileIndexTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageScanActivityTest {

    /** Whole images and one inside another file on the shared storage, found by the image scan screen. */
    private static ImageScanActivity scan() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        java.nio.file.Files.write(new File(dir, "a.jpg").toPath(), FileIndexTest.image("jpg"));
        java.nio.file.Files.write(new File(dir, "b.gif").toPath(), FileIndexTest.image("gif"));
        java.nio.file.Files.write(new File(dir, "c.png").toPath(), FileIndexTest.image("png"));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cache.bin"))) {
            // The JPEG starts 40 bytes before the first 16 KB read ends, where the next read overlaps it.
            out.write(new byte[16384 - 40]);
            out.write(FileIndexTest.image("jpg"));
            out.write(new byte[3000]);
        }
        ImageScanActivity activity = UploadSteps.start(4);
        RecyclerView items = activity.findViewById(R.id.itemsView);
        assertEquals(4, items.getAdapter().getItemCount());
        return activity;
    }

    /** Without root, whole images and one inside another file are carved out of the shared storage and listed with their thumbnails. */
    @Test
    public void carvesImagesOutOfFiles() throws Exception {
        RecyclerView list = scan().findViewById(R.id.itemsView);
        PreviewSteps.await(() -> {
            // Picasso's dispatcher batches its results on the clock that Robolectric holds still.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            int shown = 0;
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView thumbnail = list.getChildAt(i).findViewById(R.id.image);
                // Picasso's own drawable holds a loaded picture; the error image is set as it is.
                shown += thumbnail != null && thumbnail.getDrawable() != null
                        && thumbnail.getDrawable().getClass().getSimpleName().equals("PicassoDrawable") ? 1 : 0;
            }
            return shown == 4;
        });
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView thumbnail = list.getChildAt(i).findViewById(R.id.image);
            assertEquals("PicassoDrawable", thumbnail.getDrawable().getClass().getSimpleName());
        }
    }

    /** A size limit chosen in the filters dialog leaves out the found images that are not larger. */
    @Test
    public void filtersNarrowTheList() throws Exception {
        ImageScanActivity activity = scan();
        RecyclerView list = activity.findViewById(R.id.itemsView);
        shadowOf(activity).clickMenuItem(R.id.menu_item_filters);
        shadowOf(Looper.getMainLooper()).idle();
        FiltersFragment filters = (FiltersFragment) activity.getSupportFragmentManager().findFragmentByTag(FiltersFragment.Companion.getTAG());
        filters.getPrefSizeFilterLowerLimit().setText("1k");
        filters.getButton1View().performClick();
        // The JPEGs (765 and 1,024 bytes) go; the GIF and the PNG stay.
        PreviewSteps.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
