/*
 * Calls onResume on one presenter with the activity captured at construction. onResume builds a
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

final class PresenterResumeAction extends Lambda implements Function1 {

    final Activity activity;

    public final void resume(@NotNull final AdsProvider presenter) {
        presenter.onResume(activity);
    }

    @Override
    public Object invoke(Object o) {
        resume((AdsProvider) o);
        return Unit.INSTANCE;
    }

    PresenterResumeAction(Activity activity) {
        super(1);
        this.activity = activity;
    }
}
