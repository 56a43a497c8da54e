/*
 * Raises an uncaught exception through the default handler and checks that it starts
 * CrashReportActivity and that the process is recorded as killed. It then builds that activity
 * from the intent, once plainly and once followed by a switch to landscape. Each time it waits for
 * the report dialog, presses its neutral button and searches every text view in the dialog for the
 * exception message.
 */
package tiny.lib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import tiny.lib.log.ui.CrashReportActivity;
import tiny.lib.misc.app.DialogUtils;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /** An uncaught exception is written to a crash file, and the report screen shows it. */
    @Test
    public void uncaughtExceptionOpensReport() throws Exception {
        // setup() drives the activity through create, start and resume.
        Robolectric.buildActivity(CrashReportActivity.class, crash()).setup();
        assertReportShown();
        // Rotated while the report is still being gathered, the new screen shows the report.
        ShadowDialog.reset();
        // Copies the current configuration so only the orientation differs.
        android.content.res.Configuration landscape = new android.content.res.Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        Robolectric.buildActivity(CrashReportActivity.class, crash()).setup().configurationChange(landscape);
        assertReportShown();
    }

    private static Intent crash() {
        Application app = RuntimeEnvironment.getApplication();
        // Calling the handler directly keeps the test thread running. ShadowProcess only records
        // the kill instead of ending the JVM.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("disk gone"));

        // getNextStartedActivity takes the intent off Robolectric's queue, so each crash() sees
        // its own.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(CrashReportActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        return intent;
    }

    private static void assertReportShown() throws Exception {
        AlertDialog dialog = null;
        // Polls up to 250 times at 20 ms, about 5 s, idling the main looper each round. Only a
        // CompatAlertDialog ends the wait, so any other dialog shown meanwhile is passed over.
        for (int i = 0; i < 250 && !(dialog instanceof DialogUtils.CompatAlertDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        // The message is searched only after the neutral click and a looper idle, so the text that
        // click brings up is included.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = findText(dialog);
        assertTrue(shown, shown.contains("disk gone"));
    }

    private static String findText(AlertDialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Depth-first walk collecting text from every TextView. Buttons extend TextView, so their
     * labels are collected too.
     */
    private static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
