/*
 * Retry handler for the restore error dialog: it starts a new job on the fragment, built by
 * runDeepScan.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RetryRestoreAction extends Lambda<Unit> implements Function0<Unit> {
    final ErrorDialogAction errorAction;

    RetryRestoreAction(ErrorDialogAction errorDialogAction) {
        super(0);
        this.errorAction = errorDialogAction;
    }

    @Override
    public Unit invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        BaseRestoreSupportFragment baseRestoreSupportFragment = this.errorAction.work.setup.fragment;
        // Passes null and the flag 1 straight through to runDeepScan$default and gives its result
        // to startJob.
        baseRestoreSupportFragment.startJob(BaseRestoreSupportFragment.runDeepScan$default(baseRestoreSupportFragment, null, 1, null));
    }
}
