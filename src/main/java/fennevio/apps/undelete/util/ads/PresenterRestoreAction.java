package fennevio.apps.undelete.util.ads;

import android.app.Activity;
import android.os.Bundle;

import fennevio.apps.undelete.util.ads.core.AdsProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Applied to each presenter in turn. Passes the activity and bundle captured at construction to
 * the presenter's onRestoreInstanceState.
 */
final class PresenterRestoreAction extends Lambda implements Function1 {

    final Activity activity;
    final Bundle bundle;

    public final void restore(@NotNull final AdsProvider presenter) {
        presenter.onRestoreInstanceState(activity, bundle);
    }

    @Override
    public Object invoke(Object o) {
        restore((AdsProvider) o);
        return Unit.INSTANCE;
    }

    PresenterRestoreAction(Activity activity, Bundle bundle) {
        super(1);
        this.activity = activity;
        this.bundle = bundle;
    }
}
