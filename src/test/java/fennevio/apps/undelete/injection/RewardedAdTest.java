/*
 * Builds an ads manager with the default config and a one-element provider list, and initializes
 * it for the application. It then subscribes to the ad flow for a plain activity and records each
 * state it emits. The test expects exactly four states in a fixed order.
 */
package fennevio.apps.undelete.injection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fennevio.apps.undelete.util.ads.AdsManager;
import fennevio.apps.undelete.util.ads.appodeal.AppodealProvider;
import fennevio.apps.undelete.util.ads.core.AdsProvider;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {

    /** The configured rewarded provider plays the stand-in's video: loading, showing, success, closed. */
    @Test
    public void rewardedVideoReportsSuccess() {
        AdsManager manager = new AdsManager(RuntimeEnvironment.getApplication(), new DefaultAdsConfigProvider(),
                Arrays.asList(new AppodealProvider("")));
        // Application-level setup runs before createAds asks for ads for the activity.
        manager.initApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AdsProvider.ProviderState> states = new ArrayList<>();
        manager.createAds(activity).getAdSingle(activity, null, null).subscribe(states::add);
        // Twenty idle passes give the flow's posted steps a fixed budget to run; the states are
        // checked afterwards, not awaited.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(AdsProvider.ProviderState.Loading, AdsProvider.ProviderState.Showing,
                AdsProvider.ProviderState.Success, AdsProvider.ProviderState.Closed), states);
    }
}
