/*
 * Calls onPause on one presenter with the activity captured at construction. onPause builds a
 * single instance and hands it to forEachPresenter, which invokes it for each presenter in map
 * order and logs any throw.
 */
package fennevio.apps.undelete.util.ads;

import android.app.Activity;

import fennevio.apps.undelete.util.ads.core.AdsProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class PresenterPauseAction extends Lambda implements Function1 {

    final Activity activity;

    public final void pause(@NotNull final AdsProvider presenter) {
        presenter.onPause(activity);
    }

    @Override
    public Object invoke(Object o) {
        // The cast means an argument that is not an AdsProvider throws ClassCastException, which
        // forEachPresenter catches and logs.
        pause((AdsProvider) o);
        return Unit.INSTANCE;
    }

    PresenterPauseAction(Activity activity) {
        super(1);
        this.activity = activity;
    }
}
