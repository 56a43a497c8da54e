/*
 * Drives the scan screen over disk images built byte by byte in temporary files, checking what it
 * finds, shreds, saves, filters and sorts. Each test builds a StorageVolume whose device path is
 * the image file and whose mount path is the temporary folder, then starts ScanActivity with an
 * intent from its companion. It waits on the shared FileIndex.instance singleton, idling the main
 * looper between sleeps, until the scan's results appear. Views are measured and laid out by hand
 * before their rows are counted or clicked. Every check after that reads the activity's views, its
 * dialogs or the bytes written to disk.
 */
package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.files.FileChooserAdapter;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.ui.fragments.FiltersFragment;
import fennevio.apps.undelete.util.FileIndex;
import fennevio.apps.undelete.util.FileIndexTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    /**
     * After each test this runs "umount -l" on the default storage root again and again until the
     * command fails, undoing the mounts the scans made.
     */
    @Rule public PreviewSteps.Unmount unmount = new PreviewSteps.Unmount();

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The scan screen deep-scans a volume's blocks for the chosen types and lists what it finds in the images tab. */
    @Test
    public void deepScanListsFoundImages() throws Exception {
        File disk = tmp.newFile("sd.img");
        FileIndexTest.disk(disk, FileIndexTest.image("jpg"), FileIndexTest.image("png"));
        StorageVolume volume = new StorageVolume(disk.getPath(), tmp.getRoot().getPath(), "vfat");
        // The flags follow PreviewSteps.scan's deep, non-shred case: deep is true, shred is false,
        // and the third flag is true, as it is deep && !shred there.
        org.robolectric.android.controller.ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class,
                ScanActivity.Companion.newIntent(volume, true, false, true, Arrays.asList(FileType.JPG, FileType.PNG))).setup();
        // Recreated (as on rotation), the screen keeps its deep scan for the chosen types.
        ScanActivity activity = screen.recreate().get();

        // Polls for at most 1200 rounds of 25 ms, about 30 seconds, until both images are in the
        // index.
        for (int i = 0; i < 1200 && FileIndex.instance.foundFiles().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // About half a second more of idling lets results posted after the count reaches two land
        // in the categories and the tabs before they are checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The JPEG and the PNG share the images category, so its sorted list holds both.
        assertEquals(2, FileIndex.instance.categories().get(FileType.PNG.category).first.size());

        ViewPager pager = activity.findViewById(R.id.pager);
        // Only images were found, so there is one page, titled with the tab_images string, a space
        // and the count 2.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.tab_images) + " 2", pager.getAdapter().getPageTitle(0).toString());
        // measure(0, 0) passes UNSPECIFIED for both sides; layout then gives the list 480×800
        // bounds so that its rows exist as children.
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** The wizard's shred path over a FAT card: the shredded deleted file's data is overwritten on the card, a live file's is not. */
    @Test
    public void shredOverwritesOnlyTheShreddedFile() throws Exception {
        byte[] jpeg = FileIndexTest.image("jpg");
        byte[] live = new byte[512];
        Arrays.fill(live, (byte) 'L');
        // FAT12, 512-byte sectors and clusters: boot sector, one FAT, root directory, data from sector 3 (cluster 2).
        java.nio.ByteBuffer card = java.nio.ByteBuffer.allocate(128 * 512).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Boot sector fields, little endian: 512 bytes per sector at 0x0B, 1 sector per cluster at
        // 0x0D, 1 reserved sector at 0x0E, 1 FAT at 0x10, 16 root entries at 0x11 (16 × 32 bytes =
        // one sector), 128 sectors in all at 0x13, and 1 sector per FAT at 0x16.
        card.putShort(0x0B, (short) 512).put(0x0D, (byte) 1).putShort(0x0E, (short) 1).put(0x10, (byte) 1)
                .putShort(0x11, (short) 16).putShort(0x13, (short) 128).putShort(0x16, (short) 1);
        // The 0x55 0xAA signature that ends the boot sector.
        card.put(510, (byte) 0x55).put(511, (byte) 0xAA);
        // FAT entries 0 and 1 in the sector at byte 512: the media byte 0xF8 followed by 0xFFF,
        // packed as 12-bit values across three bytes.
        card.put(512, (byte) 0xF8).put(513, (byte) 0xFF).put(514, (byte) 0xFF);
        int liveCluster = 100;
        // A FAT12 entry for cluster n starts at byte n × 3 / 2 of the FAT; for cluster 100 that is
        // byte 150, and since n is even the entry is the low 12 bits of FF 0F, i.e. 0xFFF, an end
        // of chain that marks cluster 100 as in use.
        card.put(512 + liveCluster * 3 / 2, (byte) 0xFF).put(512 + liveCluster * 3 / 2 + 1, (byte) 0x0F);
        java.nio.ByteBuffer root = java.nio.ByteBuffer.wrap(card.array(), 1024, 512).slice().order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Root entry 0 is a live file: the name "LIVE    TXT", the archive attribute 0x20, first
        // cluster 100 and a size of 512 bytes; its first byte is not 0xE5, so it is not deleted.
        root.put("LIVE    TXT".getBytes("ISO-8859-1")).put(11, (byte) 0x20).putShort(26, (short) liveCluster).putInt(28, live.length);
        // The JPEG sits in cluster 2 (sector 3); no directory entry points to it and its FAT entry
        // stays zero, so only a scan of the blocks can find it.
        System.arraycopy(jpeg, 0, card.array(), 3 * 512, jpeg.length);
        // Cluster c lies at sector c + 1 here, since cluster 2 is sector 3; cluster 100 is
        // therefore at byte 101 × 512 = 51,712.
        System.arraycopy(live, 0, card.array(), (liveCluster + 1) * 512, live.length);
        File disk = tmp.newFile("card.img");
        java.nio.file.Files.write(disk.toPath(), card.array());

        StorageVolume volume = new StorageVolume(disk.getPath(), tmp.getRoot().getPath(), "vfat");
        // Deep and shred are both on; the third flag is false, as PreviewSteps.scan passes deep &&
        // !shred.
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class,
                ScanActivity.Companion.newIntent(volume, true, true, false, Arrays.asList(FileType.JPG))).setup().get();
        for (int i = 0; i < 1200 && FileIndex.instance.foundFiles().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        FileObject found = FileIndex.instance.foundFiles().get(0);
        assertEquals(FileType.JPG, found.getFileType());

        AtomicBoolean done = new AtomicBoolean();
        // shred is called from its own thread so that the test thread can keep idling the main
        // looper while it runs; the callback returns kotlin.Unit because it implements a Kotlin
        // function type.
        new Thread(() -> activity.shred(Collections.singletonList(found), () -> { done.set(true); return kotlin.Unit.INSTANCE; })).start();
        for (int i = 0; i < 1200 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        byte[] after = java.nio.file.Files.readAllBytes(disk.toPath());
        assertTrue(done.get());
        // Bytes 1,536 to 2,047, the JPEG's cluster, must no longer equal the JPEG's first 512
        // bytes.
        assertTrue(!Arrays.equals(Arrays.copyOfRange(jpeg, 0, 512), Arrays.copyOfRange(after, 3 * 512, 4 * 512)));
        // Bytes 51,712 to 52,223, the live file's cluster, must still be all 'L'.
        assertTrue(Arrays.equals(live, Arrays.copyOfRange(after, (liveCluster + 1) * 512, (liveCluster + 2) * 512)));
    }

    /** The scan screen, once its deep scan for PNG and GIF has found both images on a FAT disk image. */
    private ScanActivity scan(byte[] gif, byte[] png) throws Exception {
        File disk = FileIndexTest.disk(tmp.newFile("sd.img"), gif, png);
        StorageVolume volume = new StorageVolume(disk.getPath(), tmp.getRoot().getPath(), "vfat");
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class,
                ScanActivity.Companion.newIntent(volume, true, false, true, Arrays.asList(FileType.PNG, FileType.GIF))).setup().get();
        // await returns quietly after about 30 seconds even if both files were not found; the
        // callers' later assertions catch that case.
        PreviewSteps.await(() -> FileIndex.instance.foundFiles().size() == 2);
        return activity;
    }

    /** The first tab's list, once it shows count rows. */
    private static RecyclerView rows(ScanActivity activity, int count) throws InterruptedException {
        // The pager's first child is the first tab's list.
        RecyclerView list = (RecyclerView) ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(0);
        // The list is measured and laid out on each poll, so rows bound since the last round
        // become children and are counted.
        PreviewSteps.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            return list.getChildCount() == count;
        });
        return list;
    }

    /** Two files selected in the images tab and saved are written byte for byte to the restore folder, which the restore's message offers to view. */
    @Test
    public void recoversTwoSelectedFiles() throws Exception {
        byte[] png = FileIndexTest.image("png");
        byte[] gif = FileIndexTest.image("gif");
        ScanActivity activity = scan(gif, png);

        RecyclerView list = rows(activity, 2);
        // A long click starts the selection with row 0; the plain click on row 1 then adds it.
        list.getChildAt(0).performLongClick();
        list.getChildAt(1).performClick();
        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(activity.getActionMode().getMenu().performIdentifierAction(R.id.menu_item_save, 0));

        File folder = new File(Environment.getExternalStorageDirectory(), "Undeleter");
        PreviewSteps.await(() -> folder.list() != null && folder.list().length == 2);
        // The saved files' names are not checked, so each file's bytes are compared as a set of
        // content hashes, which ignores their order.
        java.util.Set<Integer> saved = new java.util.HashSet<>();
        for (File f : folder.listFiles()) {
            saved.add(Arrays.hashCode(java.nio.file.Files.readAllBytes(f.toPath())));
        }
        assertEquals(new java.util.HashSet<>(Arrays.asList(Arrays.hashCode(png), Arrays.hashCode(gif))), saved);

        // The restore's message offers to view the files: above Android 10 through the system's file chooser.
        PreviewSteps.pressView(activity);
        android.content.Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, ((android.content.Intent) chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT)).getAction());
    }

    /** On Android 10 a save asks for the folder in the folder chooser, where "New Folder…" makes one; the file is written there byte for byte, and View lists the folder's files. */
    @Test
    public void savesIntoTheChosenFolderOnAndroid10() throws Exception {
        byte[] gif = FileIndexTest.image("gif");
        byte[] png = FileIndexTest.image("png");
        ScanActivity activity = scan(gif, png);
        // SDK_INT is forced to 29 by reflection; the finally block sets it back even when an
        // assertion fails.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 29);
        try {
            // Only the parent is made here; the Picked folder itself is made later through the
            // chooser's "New Folder…".
            File picked = new File(fennevio.apps.undelete.util.UndeleterSettings.instance.getBackupPath(), "Picked");
            picked.getParentFile().mkdirs();
            // What the wizard asks for at Android 10 and below.
            shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Only row 0 is selected, so exactly one file is saved.
            rows(activity, 2).getChildAt(0).performLongClick();
            assertTrue(activity.getActionMode().getMenu().performIdentifierAction(R.id.menu_item_save, 0));
            RecyclerView[] folders = new RecyclerView[1];
            // Waits for the latest dialog to hold a file list with more than one row, meaning "up"
            // and "New Folder…" at least.
            PreviewSteps.await(() -> {
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                folders[0] = dialog == null ? null : dialog.findViewById(com.afollestad.materialdialogs.files.R.id.list);
                if (folders[0] == null) return false;
                folders[0].measure(0, 0);
                folders[0].layout(0, 0, 480, 800);
                return folders[0].getChildCount() > 1;
            });
            // The chooser is kept to tell the name dialog apart from it and to press its positive
            // button at the end.
            MaterialDialog chooser = (MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // "New Folder…", the row after "up", asks for the name and makes the folder.
            folders[0].getChildAt(1).performClick();
            // Waits until a new dialog, the name prompt, replaces the chooser as the latest.
            PreviewSteps.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != chooser);
            MaterialDialog name = (MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            com.afollestad.materialdialogs.input.DialogInputExtKt.getInputField(name).setText("Picked");
            DialogActionExtKt.getActionButton(name, WhichButton.POSITIVE).performClick();
            // The list is laid out again on each poll; a third row shows that the new folder is
            // now listed.
            PreviewSteps.await(() -> {
                folders[0].measure(0, 0);
                folders[0].layout(0, 0, 480, 800);
                return picked.isDirectory() && folders[0].getChildCount() > 2;
            });
            // The last row is the one folder there, after "up" and "new folder".
            folders[0].getChildAt(folders[0].getChildCount() - 1).performClick();
            // The click counts only once the chooser's adapter reports Picked as the selected
            // folder.
            PreviewSteps.await(() -> picked.equals(((FileChooserAdapter) folders[0].getAdapter()).getSelectedFile()));
            DialogActionExtKt.getActionButton(chooser, WhichButton.POSITIVE).performClick();

            // Row 0 shows the first entry of the images list; the sort decides whether that is the
            // PNG or the GIF, so the expected bytes below are picked by size.
            FileObject saved = FileIndex.instance.categories().get(FileType.PNG.category).first.get(0);
            PreviewSteps.await(() -> picked.list().length == 1 && picked.listFiles()[0].length() == saved.getContentSize());
            assertTrue(Arrays.equals(saved.getContentSize() == png.length ? png : gif, java.nio.file.Files.readAllBytes(picked.listFiles()[0].toPath())));
            PreviewSteps.pressView(activity);
            // View starts FSListActivity, built here from the next started intent; its content's
            // first child is a ListView whose first item is the saved file's name.
            FSListActivity folder = Robolectric.buildActivity(FSListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            android.view.ViewGroup content = folder.findViewById(android.R.id.content);
            assertEquals(picked.list()[0], ((android.widget.ListView) content.getChildAt(0)).getAdapter().getItem(0));
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
        }
    }

    /** After a quick scan, "All" lists the deleted files; each Apply of the filters (size limit, deleted only, EXIF only) shows just the rows they keep, and back again; Select all counts every row. */
    @Test
    public void allTabFollowsTheFilters() throws Exception {
        byte[] photo = FileIndexTest.image("jpg");
        byte[] notes = new byte[100];
        Arrays.fill(notes, (byte) 'n');
        // A FAT card with two deleted files; the second one's cluster (20) is in use again.
        File card = PreviewSteps.card(tmp.newFile("card.img"), "PHOTO   JPG", photo);
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(card, "rw")) {
            f.seek(1024 + 32);
            f.write(0xE5);
            // The 0xE5 marker and these 11 bytes span 12 bytes, so the last 'T' falls on the
            // attribute byte, which the next write sets to 0x20; the name reads "OTES    TX",
            // shown as "_OTES.TX".
            f.write("OTES    TXT".getBytes("ISO-8859-1"));
            f.seek(1024 + 32 + 11);
            f.write(0x20);
            f.seek(1024 + 32 + 26);
            // First cluster 20 as the little-endian short 20, 0, then the size 100 as the int 100,
            // 0, 0, 0.
            f.write(new byte[] {20, 0, 100, 0, 0, 0});
            // Cluster 20's FAT entry starts at byte 20 × 3 / 2 = 30; FF 0F sets it to 0xFFF, so
            // the cluster reads as in use.
            f.seek(512 + 30);
            f.write(new byte[] {(byte) 0xFF, 0x0F});
            // Cluster 20 is sector 21, byte 10,752, where the notes' 100 bytes go.
            f.seek((20 + 1) * 512);
            f.write(notes);
        }
        ScanActivity activity = PreviewSteps.scan(card, null);
        PreviewSteps.await(() -> FileIndex.instance.foundFiles().size() == 2);
        ViewPager pager = activity.findViewById(R.id.pager);
        String all = activity.getString(R.string.tab_all) + " ";
        // Before any filter is applied, the All tab counts 1 of the 2 found files.
        PreviewSteps.await(() -> pager.getAdapter().getPageTitle(0).toString().equals(all + 1));
        assertEquals(all + 1, pager.getAdapter().getPageTitle(0).toString());

        // Size limit, deleted only, EXIF only (the photo has none): the rows show the files kept.
        String[][] steps = {{"0", "false", "false", "_HOTO.JPG _OTES.TX"}, {"200", "false", "false", "_HOTO.JPG"}, {"0", "false", "false", "_HOTO.JPG _OTES.TX"},
                {"0", "true", "false", "_HOTO.JPG"}, {"0", "false", "true", "_OTES.TX"}, {"0", "false", "false", "_HOTO.JPG _OTES.TX"}};
        // Each step gives the size lower limit, deleted only and EXIF only, then the names
        // expected in order. A limit of 200 drops the 100-byte notes. Deleted only keeps just the
        // photo, while EXIF only keeps just the notes, since the photo has no EXIF.
        for (String[] step : steps) {
            assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_filters));
            shadowOf(Looper.getMainLooper()).idle();
            FiltersFragment filters = (FiltersFragment) activity.getSupportFragmentManager().findFragmentByTag(FiltersFragment.Companion.getTAG());
            filters.getPrefSizeFilterLowerLimit().setText(step[0]);
            filters.getPrefHideNotDeletedFiles().setChecked(Boolean.parseBoolean(step[1]));
            filters.getPrefShowOnlyWithExif().setChecked(Boolean.parseBoolean(step[2]));
            // button1 applies the three settings and closes the filters.
            filters.getButton1View().performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String[] names = step[3].split(" ");
            // The tab title's count changes first; the rows are counted and read only after it
            // does.
            PreviewSteps.await(() -> pager.getAdapter().getPageTitle(0).toString().equals(all + names.length));
            assertEquals(all + names.length, pager.getAdapter().getPageTitle(0).toString());
            RecyclerView list = rows(activity, names.length);
            java.util.List<String> shown = new java.util.ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
            }
            assertEquals(Arrays.asList(names), shown);
        }

        // A long click starts the selection, and Select all then selects both rows, so the action
        // mode's title carries the count 2.
        rows(activity, 2).getChildAt(0).performLongClick();
        assertTrue(activity.getActionMode().getMenu().performIdentifierAction(R.id.menu_item_select_all, 0));
        assertEquals(activity.getString(R.string.cab_selected, 2), activity.getActionMode().getTitle().toString());
    }

    /** Sorting by size in the sort dialog reorders the images tab, ascending then descending. */
    @Test
    public void sortReordersTheTab() throws Exception {
        byte[] png = FileIndexTest.image("png");
        byte[] gif = FileIndexTest.image("gif");
        ScanActivity activity = scan(gif, png);
        // The same sorted list backs the images tab, so its first entry shows the current order.
        androidx.recyclerview.widget.SortedList<FileObject> images = FileIndex.instance.categories().get(FileType.PNG.category).first;
        long smaller = Math.min(png.length, gif.length);

        // The negative button sorts ascending and the positive one descending, which the assertion
        // checks by the first entry's size.
        for (int button : new int[] {android.content.DialogInterface.BUTTON_NEGATIVE, android.content.DialogInterface.BUTTON_POSITIVE}) {
            // A reset clears the previous round's dialog, so the wait below only ends on the new
            // sort dialog.
            org.robolectric.shadows.ShadowAlertDialog.reset();
            assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_sort));
            android.app.AlertDialog[] sort = new android.app.AlertDialog[1];
            PreviewSteps.await(() -> (sort[0] = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()) != null);
            // Item 1 is the entry that sorts by size.
            shadowOf(sort[0]).clickOnItem(1);
            sort[0].getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            boolean ascending = button == android.content.DialogInterface.BUTTON_NEGATIVE;
            assertEquals(ascending ? smaller : Math.max(png.length, gif.length), images.get(0).getContentSize());
        }
    }
}
