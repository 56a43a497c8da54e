/*
 * Walks the first-run wizard from the launcher intent to the start of a deep scan, clicking Next
 * and the page buttons as a user would. At each step it checks which page is shown, identifying
 * pages by their tag through page(). page() returns null while the title or content presenter is
 * animating, so await only matches a page that has settled. The walk ends on the intent that
 * starts ScanActivity: deep scan set, and the checked file type ordinals in click order.
 */
package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.ui.base.wizard.Wizard;

@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {

    /**
     * Kept in a field so that await can name the current page when a wait times out.
     */
    private Wizard wizard;

    /**
     * Up to 1500 rounds, each moving the main looper's clock forward 100 ms and sleeping 20 ms, so
     * animations and delayed posts get to run. On timeout the message gives the position and page
     * tag.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("on page " + wizard.getPos() + " " + page(wizard), done.getAsBoolean());
    }

    private static String page(Wizard wizard) {
        boolean moving = wizard.getTitlePresenter().isAnimating() || wizard.getContentPresenter().isAnimating();
        // A negative position means no page is shown yet; both that and a running animation give
        // null, which no awaited tag equals.
        return wizard.getPos() < 0 || moving ? null : wizard.getSteps().get(wizard.getPos()).getTag();
    }

    private static String shown(TextSwitcher switcher) {
        // Reads the switcher's current child as a TextView, i.e. the text now on screen.
        return ((TextView) switcher.getCurrentView()).getText().toString();
    }

    /** From the launcher: welcome, permissions, the root test through this machine's su, the restore type, the device list, a deep scan for six types (a seventh is a premium choice). */
    @Test
    public void walksFromWelcomeToADeepScan() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch intent must resolve to WizardActivity, so the test starts where the
        // launcher would.
        assertEquals(WizardActivity.class.getName(), launch.getComponent().getClassName());
        WizardActivity activity = Robolectric.buildActivity(WizardActivity.class, launch).setup().get();
        wizard = activity.findViewById(R.id.wizard);

        await(() -> "welcome".equals(page(wizard)));
        assertEquals(activity.getString(R.string.wizardWelcomeTitle), shown(wizard.getSteps().get(0).getPageTitle()));
        wizard.getNextButton().performClick();
        await(() -> "permissions".equals(page(wizard)));
        // What the user answers in the system's permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(activity.getRequiredPermissions());
        wizard.getNextButton().performClick();
        // With the permissions granted, Next runs the root test, and the page after it must be the
        // success page.
        await(() -> "root_success".equals(page(wizard)));
        wizard.getNextButton().performClick();
        await(() -> "root_restore_type".equals(page(wizard)));
        await(() -> activity.findViewById(R.id.restoreFilesButton) != null);

        activity.findViewById(R.id.restoreFilesButton).performClick();
        await(() -> "device_list".equals(page(wizard)));
        ListView volumes = activity.findViewById(R.id.volumeList);
        // The volume list fills later, so the test waits for at least one entry before clicking
        // the first.
        await(() -> volumes.getAdapter() != null && volumes.getAdapter().getCount() > 0);

        volumes.performItemClick(null, 0, 0);
        await(() -> "scan_type".equals(page(wizard)));
        activity.findViewById(R.id.deepScanButton).performClick();
        await(() -> "file_types".equals(page(wizard)));
        // Six types are checked at once; without premium a seventh asks first and stays unchecked.
        ListView types = activity.findViewById(R.id.fileTypeList);
        // The loop clicks type rows from the top, skipping headers, until seven have been clicked.
        // The first six ordinals are stored in click order, and item is left as the seventh. With
        // a single header at row 0, for example, the seventh type is row 7.
        int[] ordinals = new int[6];
        WizardActivity.ChooserItem item = null;
        for (int row = 0, checked = 0; checked < 7; row++) {
            item = (WizardActivity.ChooserItem) types.getAdapter().getItem(row);
            if (!item.isHeader()) {
                types.performItemClick(null, row, 0);
                if (checked < 6) {
                    ordinals[checked] = item.getType().ordinal();
                }
                checked++;
            }
        }
        // The seventh click must leave its row unchecked.
        assertFalse(item.isChecked());
        wizard.getNextButton().performClick();
        // Next starts the scan screen directly, so its intent is the next one recorded on the
        // application's shadow.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("extra_deep_scan", false));
        // The extra must equal the six stored ordinals in click order, which also shows the
        // seventh type was not added.
        assertArrayEquals(ordinals, scan.getIntArrayExtra("extra_file_types"));
    }
}
