/*
 * Observable source that shows a rewarded video and reports its progress as ProviderState values.
 * It emits Loading at once, registers callbacks, and then calls show. Showing follows when show
 * returns true or a load callback arrives, Success when the video finishes, then Closed and
 * completion when it closes. Expiry and load or show failures end the stream with an
 * AdsProviderException.
 */
package fennevio.apps.undelete.util.ads.appodeal;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;

import fennevio.apps.undelete.util.ads.core.AdsProvider;
import fennevio.apps.undelete.util.ads.core.AdsProviderException;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RewardedVideoSubscriber implements ObservableOnSubscribe<AdsProvider.ProviderState> {
    private final Activity activity;

    RewardedVideoSubscriber(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void subscribe(@NotNull final ObservableEmitter<AdsProvider.ProviderState> emitter) {
        // Emitted before anything else, so subscribers see Loading even if show returns false and
        // no callback ever fires.
        if (!emitter.isDisposed()) {
            emitter.onNext(AdsProvider.ProviderState.Loading);
        }

        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {

            @Override
            public void onRewardedVideoLoaded(boolean isPrecache) {
                if (!emitter.isDisposed()) {
                    // A load also maps to Showing, so subscribers can receive Showing twice: once
                    // here and once from a true show result.
                    emitter.onNext(AdsProvider.ProviderState.Showing);
                }
            }

            @Override
            public void onRewardedVideoExpired() {
                AdsProviderException error = new AdsProviderException("onRewardedVideoExpired");
                if (!emitter.isDisposed()) {
                    emitter.onError(error);
                }
            }

            @Override
            public void onRewardedVideoFailedToLoad() {
                AdsProviderException error = new AdsProviderException("onRewardedVideoFailedToLoad");
                if (!emitter.isDisposed()) {
                    emitter.onError(error);
                }
            }

            @Override
            public void onRewardedVideoShowFailed() {
                AdsProviderException error = new AdsProviderException("onRewardedVideoShowFailed");
                if (!emitter.isDisposed()) {
                    emitter.onError(error);
                }
            }

            @Override
            public void onRewardedVideoFinished(double amount, @Nullable String name) {
                // The reward amount and name are only logged; Success itself carries no reward
                // details.
                AppodealAds.log.info("onRewardedVideoFinished(): amount {}, name: {}", Double.valueOf(amount), name);
                if (!emitter.isDisposed()) {
                    emitter.onNext(AdsProvider.ProviderState.Success);
                }
            }

            // Closed is sent whether or not finished is true, so a video closed early yields
            // Closed without a prior Success.
            @Override
            public void onRewardedVideoClosed(boolean finished) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(AdsProvider.ProviderState.Closed);
                }
                // Checked again because the subscriber may dispose while handling Closed, and then
                // completion must not be sent.
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }

            @Override
            public void onRewardedVideoClicked() {
            }

            @Override
            public void onRewardedVideoShown() {
            }
        });
        // When show returns false nothing more is emitted here, and the stream stays open with
        // only Loading until some callback fires.
        if (Appodeal.show(activity, 128)) {
            if (!emitter.isDisposed()) {
                emitter.onNext(AdsProvider.ProviderState.Showing);
            }
        }
    }
}
