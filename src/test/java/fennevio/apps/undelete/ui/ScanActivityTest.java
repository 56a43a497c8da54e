package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.util.FileIndex;
import fennevio.apps.undelete.util.FileIndexTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The scan screen deep-scans a volume's blocks for the chosen types and lists what it finds in the images tab. */
    @Test
    public void deepScanListsFoundImages() throws Exception {
        File disk = tmp.newFile("sd.img");
        FileIndexTest.disk(disk, FileIndexTest.image("jpg"), FileIndexTest.image("png"));
        StorageVolume volume = new StorageVolume(disk.getPath(), tmp.getRoot().getPath(), "vfat");
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class,
                ScanActivity.Companion.newIntent(volume, true, false, true, Arrays.asList(FileType.JPG, FileType.PNG))).setup().get();

        for (int i = 0; i < 1200 && FileIndex.instance.foundFiles().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(2, FileIndex.instance.categories().get(FileType.PNG.category).first.size());

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.tab_images) + " 2", pager.getAdapter().getPageTitle(0).toString());
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
