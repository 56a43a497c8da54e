// Part of the device stand-in for tests: a worker thread's SystemClock.sleep waits as long as on a
// phone (Robolectric's paused clock would only move its time on); the main thread keeps
// Robolectric's clock.
package fennevio.apps.undelete.device;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowDeviceClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        if (!Looper.getMainLooper().isCurrentThread()) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}
