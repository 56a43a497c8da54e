/*
 * Drives AboutActivity's Wizard under Robolectric. It checks the first page's title and text, the
 * step after Next, the licence list and one licence page, and the consent reset link. Page text
 * appears only after the main looper runs. Each check therefore polls first, advancing the looper
 * 100 ms and sleeping 25 ms per pass, until an expected substring shows up.
 */
package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.ui.base.wizard.Wizard;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** The text of both views of a switcher, the shown one and the one it switches from. */
    private static String shown(TextSwitcher switcher) {
        // A TextSwitcher holds two TextViews, and either may be the one displayed, so joining both
        // lets contains succeed either way.
        return ((TextView) switcher.getChildAt(0)).getText() + "" + ((TextView) switcher.getChildAt(1)).getText();
    }

    /** The about page shows the app's name and version from its asset, and its button leads to the licence page. */
    @Test
    public void aboutPageThenLicense() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Wizard wizard = activity.findViewById(R.id.wizard);
        Wizard.PageBuilder about = wizard.getSteps().get(0);
        // At most 400 passes run; if the text never appears, the asserts run anyway and fail
        // there.
        for (int i = 0; i < 400 && !shown(about.getPageText()).contains("Undeleter"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(25);
        }
        // The title is checked against the about_title format filled with the app name, and the
        // text against the installed package's versionName.
        assertTrue(shown(about.getPageTitle()).contains(activity.getString(R.string.about_title, activity.getString(R.string.app_name))));
        assertTrue(shown(about.getPageText()).contains(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName));

        wizard.getNextButton().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Next moves the wizard from step 0 to step 1.
        assertEquals(1, wizard.getPos());
    }

    /** The about page, once its text has loaded. */
    private static Wizard.PageBuilder about(AboutActivity activity) throws Exception {
        // Uses the same polling as aboutPageThenLicense, shared by the other two tests.
        Wizard.PageBuilder about = ((Wizard) activity.findViewById(R.id.wizard)).getSteps().get(0);
        for (int i = 0; i < 400 && !shown(about.getPageText()).contains("Undeleter"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(25);
        }
        return about;
    }

    /** The third-party licences button lists the licence files, and a row opens its text. */
    @Test
    public void licenceListOpensALicence() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about(activity);
        Wizard wizard = activity.findViewById(R.id.wizard);
        // Back from the first page leads to step 2, where the licence list is. The loop waits
        // until the wizard is there and the list has an adapter.
        wizard.getBackButton().performClick();
        ListView list = null;
        for (int i = 0; i < 400 && (list == null || list.getAdapter() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // The list is looked up only while the position is 2; otherwise it stays null, so the
            // loop keeps waiting.
            list = wizard.getPos() == 2 ? wizard.getSteps().get(2).getContentView().findViewById(R.id.licenseList) : null;
            Thread.sleep(25);
        }
        // Four licence files are expected. Clicking row 0 must move the wizard to step 4 and show
        // that licence's text.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Wizard.PageBuilder licence = wizard.getSteps().get(4);
        for (int i = 0; i < 400 && !shown(licence.getPageText()).contains("Square"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertEquals(4, wizard.getPos());
        assertTrue(shown(licence.getPageText()).contains("Picasso - Copyright 2013 Square, Inc."));
    }

    /** Once a consent choice is stored, the about page links to its reset, which asks again. */
    @Test
    public void consentLinkResetsConsent() throws Exception {
        // The status is stored before the activity starts, because the reset link appears only
        // once a choice is stored.
        ConsentInformation consent = ConsentInformation.getInstance(null);
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextSwitcher page = about(activity).getPageText();
        ClickableSpan reset = null;
        for (int i = 0; i < 2; i++) {
            CharSequence text = ((TextView) page.getChildAt(i)).getText();
            // Plain text cannot carry spans, so a non-Spanned child is searched as an empty
            // SpannedString instead of being cast.
            Spanned spanned = text instanceof Spanned ? (Spanned) text : new android.text.SpannedString("");
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                // A span is picked by the text it covers, which must equal
                // reset_ads_personalization; a match in the second child replaces one found in the
                // first.
                if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString()
                        .equals(activity.getString(R.string.reset_ads_personalization))) {
                    reset = span;
                }
            }
        }
        // Clicking with the switcher as the view, then idling the looper, lets the consent flow
        // run before the status is read.
        reset.onClick(page);
        shadowOf(Looper.getMainLooper()).idle();
        // The stand-in's form answers non-personalized when it is shown again.
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
    }
}
