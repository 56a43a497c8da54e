// Stand-in for the Appodeal ads SDK, a vendor SDK not served here. No native ad is ever served, so nothing creates one.
package com.appodeal.ads;

import android.content.Context;
import android.view.View;

public interface NativeAd {
    String getTitle();

    String getDescription();

    float getRating();

    String getCallToAction();

    View getProviderView(Context context);

    String getAgeRestrictions();

    boolean containsVideo();
}
