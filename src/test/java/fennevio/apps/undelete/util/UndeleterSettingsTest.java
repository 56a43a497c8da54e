package fennevio.apps.undelete.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UndeleterSettingsTest {

    /** Ad-free holds exactly while the key package is installed. */
    @Test
    public void adFreeFollowsKeyPackage() {
        assertFalse(UndeleterSettings.instance.isAdFree());
        PackageInfo key = new PackageInfo();
        key.packageName = "fennevio.apps.undelete.key";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(key);
        assertTrue(UndeleterSettings.instance.isAdFree());
        assertTrue(UndeleterSettings.instance.isPremium());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("fennevio.apps.undelete.key");
        assertFalse(UndeleterSettings.instance.isAdFree());
    }
}
