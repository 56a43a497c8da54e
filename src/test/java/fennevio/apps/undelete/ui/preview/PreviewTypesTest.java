/*
 * Each test writes one file onto a disk image (found by the deep scan, given its FileType) or onto
 * a FAT card image (found by the quick scan, with a null type). It then opens PreviewActivity on
 * the scan result. The fragment in previewFrame must be the preview class for that type, and the
 * test waits through PreviewSteps.await until the fragment shows the file's content. The audio and
 * video tests also reach the fragment's player and data source through reflection, to confirm the
 * player started on the file's own bytes.
 */
package fennevio.apps.undelete.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;
import org.robolectric.shadows.ShadowMediaPlayer;

import fennevio.apps.undelete.storage.deep.DeepScanTest;
import fennevio.apps.undelete.ui.fragments.preview.AudioPreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.VideoPreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.EpubPreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.ImagePreviewFragment;
import fennevio.apps.undelete.util.FileIndexTest;

import androidx.fragment.app.Fragment;

import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.svc.RtStorageClientTest;
import fennevio.apps.undelete.ui.PreviewActivity;
import fennevio.apps.undelete.ui.PreviewSteps;
import fennevio.apps.undelete.ui.fragments.preview.TextPreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.ZipPreviewFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTypesTest {

    @Rule public PreviewSteps.Unmount unmount = new PreviewSteps.Unmount();

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns null if previewFrame holds no fragment, and the instanceof checks then fail.
     */
    static Fragment preview(PreviewActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.previewFrame);
    }

    /** A JPEG found by the deep scan shows its picture. */
    @Test
    public void imageShowsThePicture() throws Exception {
        PreviewActivity activity = PreviewSteps.open(PreviewSteps.scan(PreviewSteps.disk(tmp.newFile("disk.img"), FileIndexTest.image("jpg")), FileType.JPG));
        Fragment preview = preview(activity);
        assertTrue(preview instanceof ImagePreviewFragment);
        ImageView image = preview.requireView().findViewById(R.id.imageView);
        PreviewSteps.await(() -> image.getDrawable() != null);
        // 40 is expected to be the width of the image FileIndexTest builds.
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
    }

    /** An MP3 found by the deep scan plays from its own bytes, read through the found files' mount. */
    @Test
    public void audioPlaysTheFile() throws Exception {
        // Without a media info provider, the shadow player cannot prepare an unknown source. Every
        // source here gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        byte[] mp3 = DeepScanTest.mp3();
        PreviewActivity activity = PreviewSteps.open(PreviewSteps.scan(PreviewSteps.disk(tmp.newFile("disk.img"), mp3), FileType.MP3));
        Fragment preview = preview(activity);
        assertTrue(preview instanceof AudioPreviewFragment);
        assertPlays(preview, "mediaPlayer", mp3);
    }

    /** A video found by the quick scan of a FAT card plays from its own bytes in the video view. */
    @Test
    public void videoPlaysTheFile() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The shadow player never decodes, so any bytes work. Only their read-back through the
        // data source is checked.
        byte[] video = "not decoded by the shadow player".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        // The quick scan finds the file by its FAT entry "CLIP    MP4", so no FileType is passed.
        PreviewActivity activity = PreviewSteps.open(PreviewSteps.scan(PreviewSteps.card(tmp.newFile("card.img"), "CLIP    MP4", video), null));
        Fragment preview = preview(activity);
        assertTrue(preview instanceof VideoPreviewFragment);
        assertPlays(preview, "player", video);
    }

    /** The preview's player, in its field playerField, has started, and its data source holds content. */
    private static void assertPlays(Fragment preview, String playerField, byte[] content) throws Exception {
        // Reads the fragment's private field by name, so renaming that field breaks these tests.
        Field player = preview.getClass().getDeclaredField(playerField);
        player.setAccessible(true);
        // Waits until the player exists and the shadow reports STARTED.
        PreviewSteps.await(() -> get(player, preview) != null && shadowOf((MediaPlayer) get(player, preview)).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) get(player, preview)).getState());
        Field source = preview.getClass().getDeclaredField("dataSource");
        source.setAccessible(true);
        byte[] played = new byte[content.length];
        // readAt from offset 0 must return the whole length, which shows the source serves the
        // found file's bytes.
        assertEquals(content.length, ((MediaDataSource) source.get(preview)).readAt(0, played, 0, content.length));
        assertArrayEquals(content, played);
    }

    /**
     * Turns IllegalAccessException into an AssertionError so that the call can sit inside a
     * BooleanSupplier, which cannot throw checked exceptions.
     */
    static Object get(Field field, Object of) {
        try {
            return field.get(of);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** An EPUB found by the deep scan shows its cover and its pages. */
    @Test
    public void epubShowsCoverAndPages() throws Exception {
        // Builds the EPUB with epublib: a title, a PNG cover and three one-paragraph sections.
        Book book = new Book();
        book.getMetadata().addTitle("Lost book");
        book.setCoverImage(new Resource(FileIndexTest.image("png"), "cover.png"));
        for (String page : new String[] {"one", "two", "three"}) {
            book.addSection(page, new Resource(("<html><body><p>" + page + "</p></body></html>").getBytes(StandardCharsets.UTF_8), page + ".html"));
        }
        ByteArrayOutputStream epub = new ByteArrayOutputStream();
        new EpubWriter().write(book, epub);
        PreviewActivity activity = PreviewSteps.open(PreviewSteps.scan(PreviewSteps.disk(tmp.newFile("disk.img"), epub.toByteArray()), FileType.EPUB));
        Fragment preview = preview(activity);
        assertTrue(preview instanceof EpubPreviewFragment);
        ViewPager pages = preview.requireView().findViewById(R.id.viewPager);
        // Waits for at least three pages, then requires exactly three, one per section.
        PreviewSteps.await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() >= 3);
        assertEquals(3, pages.getAdapter().getCount());
    }

    /** A text file found by the quick scan of a FAT card shows its lines. */
    @Test
    public void textShowsItsLines() throws Exception {
        // With the trailing newline the count must still be 2, so no empty third line is listed.
        byte[] text = "first line\nsecond line\n".getBytes(StandardCharsets.US_ASCII);
        PreviewActivity activity = PreviewSteps.open(PreviewSteps.scan(PreviewSteps.card(tmp.newFile("card.img"), "NOTES   TXT", text), null));
        Fragment preview = preview(activity);
        assertTrue(preview instanceof TextPreviewFragment);
        ListView lines = preview.requireView().findViewById(R.id.textPreview);
        PreviewSteps.await(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2);
        assertEquals("first line", lines.getAdapter().getItem(0));
        assertEquals("second line", lines.getAdapter().getItem(1));
    }

    /** A zip found by the deep scan lists its entries, read through the found files' mount. */
    @Test
    public void zipListsItsEntries() throws Exception {
        PreviewActivity activity = PreviewSteps.open(PreviewSteps.scan(PreviewSteps.disk(tmp.newFile("disk.img"), RtStorageClientTest.zip()), FileType.ZIP));
        Fragment preview = preview(activity);
        assertTrue(preview instanceof ZipPreviewFragment);
        ListView entries = preview.requireView().findViewById(R.id.listView);
        PreviewSteps.await(() -> entries.getAdapter() != null && entries.getAdapter().getCount() > 0);
        assertNotNull(entries.getAdapter());
        // The zip from RtStorageClientTest.zip() is expected to list notes.txt first.
        assertEquals("notes.txt", entries.getAdapter().getItem(0));
    }
}
