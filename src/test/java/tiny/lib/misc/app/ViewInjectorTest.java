/*
 * Declares an activity whose layout and two fields are named only by resource-name strings in
 * annotations, starts it, and checks that ExAppCompatActivity inflated that layout and bound each
 * field to the view with that id.
 */
package tiny.lib.misc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.init.annotations.ContentLayout;
import app.init.annotations.ViewBinding;
import fennevio.apps.undelete.R;

@RunWith(RobolectricTestRunner.class)
public class ViewInjectorTest {

    /**
     * The names are strings rather than int constants, so they must be resolved by name at
     * runtime.
     */
    @ContentLayout("R.layout.preference_slider_dialog")
    public static class SliderScreen extends ExAppCompatActivity {
        @ViewBinding("R.id.library_seek_value") SeekBar seek;
        @ViewBinding("R.id.library_edit_value") EditText edit;
    }

    /** The layout and the views are found by their resource names. */
    @Test
    public void bindsLayoutAndViewsByName() {
        SliderScreen screen = Robolectric.buildActivity(SliderScreen.class).setup().get();
        // The reset button has no field, so finding it shows that the named layout itself was set.
        assertNotNull(screen.findViewById(R.id.library_btn_reset));
        assertEquals(screen.findViewById(R.id.library_seek_value), screen.seek);
        assertEquals(screen.findViewById(R.id.library_edit_value), screen.edit);
    }
}
