/*
 * A single shared no-argument function that shows the same long restore toast, using the context
 * held by ContextHolder, and returns Unit.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import tiny.lib.kt.dialog.ContextHolder;
import fennevio.apps.undelete.R;

final class ShowToastTwo extends Lambda implements Function0 {
    public static final ShowToastTwo INSTANCE = new ShowToastTwo();

    ShowToastTwo() {
        super(0);
    }

    @Override
    public Object invoke() {
        showToast();
        return Unit.INSTANCE;
    }

    public final void showToast() {
        // The duration 1 is Toast.LENGTH_LONG, giving the longer on-screen time.
        Toast.makeText(ContextHolder.instance, R.string.restore_toast, 1).show();
    }
}
