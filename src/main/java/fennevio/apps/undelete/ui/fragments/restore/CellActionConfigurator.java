/*
 * Prepares a RecordScanner.ScanOptions for a restore scan: applying this function attaches a new
 * CellProcessor as the entry callback and a new CellProgressReporter as the progress callback.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.storage.sqlite.RecordScanner;
import fennevio.apps.undelete.storage.sqlite.messages.MessageStorage;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Installs the per-cell and progress callbacks on the scanner options. Both read the job and the
 * fragment from the same RestoreJobSetup2.ScanWork.
 */
final class CellActionConfigurator extends Lambda<Unit> implements Function1<RecordScanner.ScanOptions, Unit> {
    final RestoreJobSetup2.ScanWork work;

    CellActionConfigurator(RestoreJobSetup2.ScanWork restoreWork, MessageStorage messageStorage) {
        super(1);
        this.work = restoreWork;
    }

    @Override
    public Unit invoke(RecordScanner.ScanOptions scanOptions) {
        configure(scanOptions);
        return Unit.INSTANCE;
    }

    public final void configure(@NotNull RecordScanner.ScanOptions scanOptions) {
        // CellProcessor keeps these same options and uses them as the subject of its warning log
        // when adding a cell fails.
        scanOptions.setEntryCallback(new CellProcessor(this, scanOptions));
        scanOptions.setProgressCallback(new CellProgressReporter(this));
    }
}
