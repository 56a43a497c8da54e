// Stand-in for the Appodeal ads SDK, a vendor SDK not served here. A rewarded video that is shown
// plays at once: it reports shown, finished, then closed. Banners, interstitials and native ads
// never load.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public final class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;
    public static final int REWARDED_VIDEO = 128;
    public static final int NATIVE = 512;

    private static RewardedVideoCallbacks rewardedCallbacks;

    private Appodeal() {
    }

    public static void initialize(Context context, String appKey, int adTypes, boolean consent) {
    }

    public static void setTriggerOnLoadedOnPrecache(int adTypes, boolean trigger) {
    }

    public static void setSharedAdsInstanceAcrossActivities(boolean shared) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedCallbacks = callbacks;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
    }

    public static void setBannerViewId(int id) {
    }

    public static void cache(Activity activity, int adTypes) {
    }

    public static boolean isLoaded(int adType) {
        return adType == REWARDED_VIDEO;
    }

    public static List<NativeAd> getNativeAds(int count) {
        return Collections.emptyList();
    }

    /** Only a rewarded video shows; its callbacks follow on the main thread. */
    public static boolean show(Activity activity, int adType) {
        final RewardedVideoCallbacks callbacks = rewardedCallbacks;
        if (adType != REWARDED_VIDEO || callbacks == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            callbacks.onRewardedVideoShown();
            callbacks.onRewardedVideoFinished(1, "reward");
            callbacks.onRewardedVideoClosed(true);
        });
        return true;
    }
}
