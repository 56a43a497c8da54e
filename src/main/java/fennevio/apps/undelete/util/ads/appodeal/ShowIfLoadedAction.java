/*
 * CompletableSource that createOverlay runs after the caching run completes. At subscribe time it
 * checks whether an interstitial is loaded; if so it shows it and completes, otherwise it fails
 * with "Ads not loaded".
 */
package fennevio.apps.undelete.util.ads.appodeal;

import android.app.Activity;

import com.appodeal.ads.Appodeal;

import fennevio.apps.undelete.util.ads.core.AdsProviderException;
import fennevio.apps.undelete.util.ads.core.utils.MainThreadChecker;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;

import org.jetbrains.annotations.NotNull;

final class ShowIfLoadedAction implements CompletableSource {
    private final Activity activity;

    ShowIfLoadedAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void subscribe(@NotNull CompletableObserver it) {
        // Wrapping Completable.create gives the observer a disposable emitter, so the isDisposed
        // checks below apply.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public final void subscribe(@NotNull CompletableEmitter s) {
                // This source subscribes on whatever thread the preceding completable finished on,
                // so the UI-thread check runs before show is called.
                MainThreadChecker.instance.ensureUiThread();
                if (Appodeal.isLoaded(3)) {
                    // The result of show is ignored; completion follows the call rather than the
                    // ad closing.
                    Appodeal.show(activity, 3);
                    if (!s.isDisposed()) {
                        s.onComplete();
                    }
                } else {
                    AdsProviderException error = new AdsProviderException("Ads not loaded");
                    if (!s.isDisposed()) {
                        s.onError(error);
                    }
                }
            }
        }).subscribe(it);
    }
}
