// Stand-in for the Appodeal ads SDK, a vendor SDK not served here.
package com.appodeal.ads;

public interface NativeCallbacks {
    void onNativeLoaded();
    void onNativeFailedToLoad();
    void onNativeShown(NativeAd ad);
    void onNativeShowFailed(NativeAd ad);
    void onNativeClicked(NativeAd ad);
    void onNativeExpired();
}
