/*
 * Shows the fragment's error dialog for the stored exception, offering retry and the platform
 * cancel label.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ErrorDialogAction extends Lambda<Unit> implements Function0<Unit> {
    final RestoreJobSetup2.ScanWork work;
    final Exception exception;

    ErrorDialogAction(RestoreJobSetup2.ScanWork restoreWork, Exception exc) {
        super(0);
        this.work = restoreWork;
        this.exception = exc;
    }

    @Override
    public Unit invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        // The retry handler keeps this object and reaches the fragment through its work field to
        // start a new deep scan.
        this.work.setup.fragment.showError(this.exception, new RetryRestoreAction(this), R.string.button_retry, android.R.string.cancel);
    }
}
