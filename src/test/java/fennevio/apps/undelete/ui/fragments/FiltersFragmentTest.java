/*
 * Opens FiltersFragment as a dialog in a Robolectric activity, sets two checkboxes and a size
 * limit, and presses the first button. It then reads the shared UndeleterSettings instance to
 * check what was stored. Finally it opens a new dialog and checks that the dialog fills its fields
 * from those settings, with the size shown as a byte count.
 */
package fennevio.apps.undelete.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.undelete.util.UndeleterSettings;

@RunWith(RobolectricTestRunner.class)
public class FiltersFragmentTest {

    /**
     * Shows the dialog under the fragment's own TAG, then idles the main looper so the transaction
     * commits and the views exist before their getters are used.
     */
    private static FiltersFragment show(FragmentActivity activity) {
        FiltersFragment filters = new FiltersFragment();
        filters.show(activity.getSupportFragmentManager(), FiltersFragment.Companion.getTAG());
        shadowOf(Looper.getMainLooper()).idle();
        return filters;
    }

    /** Applied filters are saved, and the dialog opens again with what was saved. */
    @Test
    public void appliedFiltersAreReadBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FiltersFragment filters = show(activity);
        filters.getPrefHideNotDeletedFiles().setChecked(true);
        filters.getPrefShowOnlyWithExif().setChecked(true);
        // The suffix k is read as 1024: 10 × 1024 = 10240 bytes, the value checked below.
        filters.getPrefSizeFilterLowerLimit().setText("10k");
        filters.getButton1View().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        UndeleterSettings settings = UndeleterSettings.instance;
        // Checking "hide not deleted files" is stored as isHiddenIncluded false.
        assertFalse(settings.isHiddenIncluded());
        assertTrue(settings.isExifOnly());
        assertEquals(10240L, settings.getSizeLimit());

        // The new instance gets its fields back from the settings, so the size shows the stored
        // "10240" and not the typed "10k".
        FiltersFragment again = show(activity);
        assertTrue(again.getPrefHideNotDeletedFiles().isChecked());
        assertTrue(again.getPrefShowOnlyWithExif().isChecked());
        assertEquals("10240", again.getPrefSizeFilterLowerLimit().getText());
    }
}
