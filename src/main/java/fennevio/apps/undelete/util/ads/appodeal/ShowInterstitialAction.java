/*
 * Completable source that calls Appodeal.show and completes at once, without checking the result
 * of show or waiting for the ad to close; createOverlay uses it only once isLoaded reports an ad.
 */
package fennevio.apps.undelete.util.ads.appodeal;

import android.app.Activity;

import com.appodeal.ads.Appodeal;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import org.jetbrains.annotations.NotNull;

final class ShowInterstitialAction implements CompletableOnSubscribe {
    final Activity activity;

    ShowInterstitialAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void subscribe(@NotNull CompletableEmitter it) {
        Appodeal.show(activity, 3);
        if (!it.isDisposed()) {
            it.onComplete();
        }
    }
}
