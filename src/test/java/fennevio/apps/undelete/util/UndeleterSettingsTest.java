package fennevio.apps.undelete.util;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import tiny.lib.misc.licensing.LicenseHelper;

@RunWith(RobolectricTestRunner.class)
public class UndeleterSettingsTest {

    /** Nothing is unlocked without a key, and a package named like the key is refused once checked. */
    @Test
    public void keyPackageDoesNotUnlockOnceVerified() throws InterruptedException {
        // Android 14 refuses the key check's receivers unless they say they are exported.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        assertFalse(UndeleterSettings.instance.isAdFree());
        assertFalse(UndeleterSettings.instance.isPremium());
        PackageInfo key = new PackageInfo();
        key.packageName = "fennevio.apps.undelete.key";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(key);
        LicenseHelper.resetCache();
        // The check runs on its own thread; a second of the clock a step stays inside the key's
        // 180 s grace window, and past the 15 s cache a check lost to a race is run again.
        for (int i = 0; i < 100 && UndeleterSettings.instance.isAdFree(); i++) {
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        assertFalse(UndeleterSettings.instance.isPremium());
    }
}
