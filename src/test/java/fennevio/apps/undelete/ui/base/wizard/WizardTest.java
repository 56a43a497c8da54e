/*
 * Drives the Wizard view inside a Robolectric activity: four steps are added, each tagging its
 * page with a name, and next, back and a jump by name are called in turn. After each move the main
 * looper is run forward so the wizard's queued work finishes, and only then is its position
 * checked. The checks show that Back follows the history of visited pages rather than the position
 * minus one.
 */
package fennevio.apps.undelete.ui.base.wizard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.undelete.R;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    /**
     * Runs the paused main looper forward two seconds of virtual time, so that work the wizard
     * posts or delays has run before getPos is read.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Next, back, and a jump to a named page that Back returns from. */
    @Test
    public void navigatesWithHistory() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.wizard_activity);
        Wizard wizard = activity.findViewById(R.id.wizard);
        // Steps take positions in the order they are added (0 to 3), so the tag "restore_type"
        // lies at position 3, which goToPage finds by that tag.
        for (String tag : new String[] {"welcome", "permissions", "root", "restore_type"}) {
            wizard.addStep(page -> {
                page.setTag(tag);
                return Unit.INSTANCE;
            });
        }
        // The first goNext must land on position 0, so before it the wizard shows none of the
        // pages.
        wizard.goNext();
        settle();
        assertEquals(0, wizard.getPos());
        wizard.goNext();
        settle();
        assertEquals(1, wizard.getPos());
        wizard.goBack();
        settle();
        assertEquals(0, wizard.getPos());
        wizard.goToPage("restore_type");
        settle();
        assertEquals(3, wizard.getPos());
        // Back after the jump returns to 0, the page the jump left, and not to 2.
        wizard.goBack();
        settle();
        assertEquals(0, wizard.getPos());
    }
}
