package fennevio.apps.undelete.util.ads.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

/**
 * Describes the operations that an ads provider is expected to provide.
 */
public interface AdsProvider {
    /** The state that the provider is currently in. */
    enum ProviderState {
        Loading, Showing, Success, Closed
    }

    /** Returns the ads provider factory of this provider. */
    @NotNull
    AdsProviderFactory getFactory();

    /**
     * Reports the provider's ProviderState for the given activity.
     */
    @NotNull
    Observable<ProviderState> observeState(@NotNull Activity activity);

    /**
     * outState is declared non-null, so callers must pass a Bundle.
     */
    void onSaveInstanceState(@NotNull Activity activity, @NotNull Bundle outState);

    void onRestoreInstanceState(@NotNull Activity activity, @NotNull Bundle savedInstanceState);

    @NotNull
    io.reactivex.Completable createView(@NotNull Activity activity, @NotNull ViewGroup rootView);

    @NotNull
    io.reactivex.Completable createOverlay(@NotNull Activity activity);

    /** Indicates the activity is being paused. */
    void onPause(@NotNull Activity activity);

    /** Indicates the activity is being resumed. */
    void onResume(@NotNull Activity activity);

    void onStart(@NotNull Activity activity);

    /**
     * Defaults for the optional lifecycle methods.
     */
    final class AdsProviderDefaults {
        /**
         * These do nothing and take the provider as an explicit argument, so implementations can
         * delegate onPause and onStart here.
         */
        static public void onPause(@NotNull AdsProvider _this, @NotNull Activity activity) {
        }

        static public void onStart(@NotNull AdsProvider _this, @NotNull Activity activity) {
        }

        static public void onResume(@NotNull AdsProvider _this, @NotNull Activity activity) {
        }
    }
}
