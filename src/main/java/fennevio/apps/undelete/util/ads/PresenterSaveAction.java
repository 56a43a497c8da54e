/*
 * Calls onSaveInstanceState on one presenter with the activity and bundle captured at
 * construction. onSaveState creates a single instance, so every presenter writes into the same
 * bundle, in the map's insertion order, and a failing presenter is only logged.
 */
package fennevio.apps.undelete.util.ads;

import android.app.Activity;
import android.os.Bundle;

import fennevio.apps.undelete.util.ads.core.AdsProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class PresenterSaveAction extends Lambda implements Function1 {

    final Activity activity;
    final Bundle bundle;

    public final void save(@NotNull final AdsProvider presenter) {
        presenter.onSaveInstanceState(activity, bundle);
    }

    @Override
    public Object invoke(Object o) {
        save((AdsProvider) o);
        return Unit.INSTANCE;
    }

    PresenterSaveAction(Activity activity, Bundle bundle) {
        super(1);
        this.activity = activity;
        this.bundle = bundle;
    }
}
