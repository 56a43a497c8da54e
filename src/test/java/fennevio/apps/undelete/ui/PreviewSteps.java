package fennevio.apps.undelete.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.ui.fragments.FileListFragment;
import fennevio.apps.undelete.util.FileIndex;

/** The steps the preview tests share: a volume holding one lost file, scanned by the scan screen, the file opened from its tab. */
public final class PreviewSteps {

    /** Runs the main looper until done says so, for at most 30 seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Unmounts the found files' mounts that a test's scans made, when it ends. */
    public static final class Unmount extends org.junit.rules.ExternalResource {
        @Override
        protected void after() {
            try {
                while (new ProcessBuilder("umount", "-l", fennevio.apps.undelete.storage.roots.StorageRoots.getDefaultRoot()).start().waitFor() == 0) {
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** Presses the View button of the restore's message. */
    public static void pressView(android.app.Activity activity) throws InterruptedException {
        java.util.ArrayList<View> view = new java.util.ArrayList<>();
        await(() -> {
            activity.getWindow().getDecorView().findViewsWithText(view, activity.getString(R.string.view), View.FIND_VIEWS_WITH_TEXT);
            view.removeIf(v -> !(v instanceof android.widget.Button));
            return !view.isEmpty();
        });
        view.get(0).performClick();
    }

    /** A disk image holding content at block 2, for a deep scan. */
    public static File disk(File disk, byte[] content) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(disk, "rw")) {
            f.setLength(64 * 4096);
            f.seek(2 * 4096);
            f.write(content);
        }
        return disk;
    }

    /** A FAT12 card (512-byte clusters) whose root directory holds content as a deleted file named name83, from cluster 2. */
    public static File card(File card, String name83, byte[] content) throws Exception {
        ByteBuffer disk = ByteBuffer.allocate(256 * 512).order(ByteOrder.LITTLE_ENDIAN);
        disk.putShort(0x0B, (short) 512).put(0x0D, (byte) 1).putShort(0x0E, (short) 1).put(0x10, (byte) 1)
                .putShort(0x11, (short) 16).putShort(0x13, (short) 256).putShort(0x16, (short) 1);
        disk.put(510, (byte) 0x55).put(511, (byte) 0xAA);
        disk.put(512, (byte) 0xF8).put(513, (byte) 0xFF).put(514, (byte) 0xFF);
        disk.position(1024);
        disk.put((byte) 0xE5).put(name83.substring(1).getBytes(StandardCharsets.ISO_8859_1));
        disk.put(1024 + 11, (byte) 0x20).putShort(1024 + 26, (short) 2).putInt(1024 + 28, content.length);
        System.arraycopy(content, 0, disk.array(), 3 * 512, content.length);
        java.nio.file.Files.write(card.toPath(), disk.array());
        return card;
    }

    /** The scan screen over image: a deep scan for type, or else a quick scan of a FAT card. */
    public static ScanActivity scan(File image, FileType type) throws Exception {
        return scan(image, type, false);
    }

    /** The scan screen over image; with shred, the wizard's shred path: a deep scan through the volume's own file system. */
    public static ScanActivity scan(File image, FileType type, boolean shred) throws Exception {
        boolean deep = type != null;
        StorageVolume volume = new StorageVolume(image.getPath(), image.getParent(), "vfat");
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class,
                ScanActivity.Companion.newIntent(volume, deep, shred, deep && !shred, deep ? Collections.singletonList(type) : null)).setup().get();
        await(() -> !FileIndex.instance.foundFiles().isEmpty());
        return activity;
    }

    /** The preview of the first found file, opened by a tap on its row in the scan screen's tab. */
    public static PreviewActivity open(ScanActivity scan) throws Exception {
        FileObject file = FileIndex.instance.foundFiles().get(0);
        String name = file.computeDisplayName();
        View row = null;
        ViewPager tabs = scan.findViewById(R.id.pager);
        for (int i = 0; i < 200 && row == null; i++) {
            tabs.setCurrentItem(i % tabs.getAdapter().getCount());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            for (Fragment tab : scan.getSupportFragmentManager().getFragments()) {
                if (tab instanceof FileListFragment && tab.getView() instanceof RecyclerView) {
                    RecyclerView list = (RecyclerView) tab.getView();
                    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                    list.layout(0, 0, 480, 800);
                    for (int c = 0; c < list.getChildCount() && row == null; c++) {
                        row = holds(list.getChildAt(c), name) ? list.getChildAt(c) : null;
                    }
                }
            }
        }
        row.performClick();
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private PreviewSteps() {
    }
}
