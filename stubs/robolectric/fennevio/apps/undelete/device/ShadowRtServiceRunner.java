// Part of the device stand-in for tests: the root service runs inside the app's process here,
// so ending "its" process must not end the app's.
package fennevio.apps.undelete.device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tiny.lib.root.RtServiceRunner;

@Implements(RtServiceRunner.class)
public class ShadowRtServiceRunner {
    @Implementation
    protected static void exitProcess() {
    }
}
