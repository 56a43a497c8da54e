package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * ScanJobSetup registers this as the job's init callback. It pauses the scan on the fragment's
 * current file system and does nothing when there is none.
 */
final class PauseScanJob extends Lambda<Unit> implements Function0<Unit> {
    final ScanJobSetup configurator;

    PauseScanJob(ScanJobSetup jobConfigurator) {
        super(0);
        this.configurator = jobConfigurator;
    }

    @Override
    public Unit invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        try {
            RemoteFileSystem fileSystem = this.configurator.fragment.getFileSystem();
            if (fileSystem != null) {
                fileSystem.pauseScan();
            }
        } catch (Throwable throwable) {
            // The original throwable is rethrown unchanged, checked or not.
            throw rethrowUnchecked(throwable);
        }
    }

    // Rethrows checked exceptions from the remote call without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
