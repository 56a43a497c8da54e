/*
 * Finish callback that hands whatever file system the fragment currently holds, null included, to
 * releaseFileSystem.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RefreshScanStatus extends Lambda<Unit> implements Function0<Unit> {
    final ScanJobSetup configurator;

    RefreshScanStatus(ScanJobSetup jobConfigurator) {
        super(0);
        this.configurator = jobConfigurator;
    }

    @Override
    public Unit invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        BaseRestoreSupportFragment baseRestoreSupportFragment = this.configurator.fragment;
        // StartScanJob already releases each volume's file system in its finally block; this
        // releases the fragment's current one.
        baseRestoreSupportFragment.releaseFileSystem(baseRestoreSupportFragment.getFileSystem());
    }
}
