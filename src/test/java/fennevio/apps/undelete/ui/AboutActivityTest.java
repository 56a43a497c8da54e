package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.ui.base.wizard.Wizard;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** The text of both views of a switcher, the shown one and the one it switches from. */
    private static String shown(TextSwitcher switcher) {
        return ((TextView) switcher.getChildAt(0)).getText() + "" + ((TextView) switcher.getChildAt(1)).getText();
    }

    /** The about page shows the app's name and version from its asset, and its button leads to the licence page. */
    @Test
    public void aboutPageThenLicense() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Wizard wizard = activity.findViewById(R.id.wizard);
        Wizard.PageBuilder about = wizard.getSteps().get(0);
        for (int i = 0; i < 400 && !shown(about.getPageText()).contains("Undeleter"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(shown(about.getPageTitle()).contains(activity.getString(R.string.about_title, activity.getString(R.string.app_name))));
        assertTrue(shown(about.getPageText()).contains(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName));

        wizard.getNextButton().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(1, wizard.getPos());
    }
}
