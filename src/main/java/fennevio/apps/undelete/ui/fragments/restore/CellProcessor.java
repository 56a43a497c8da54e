/*
 * Entry callback called with each Cell the scanner delivers. If the job is paused, it switches the
 * status text to the cancelling message and resumes the job. It then hands the cell to the
 * fragment's tryAddCell and returns the job's isActive flag to the scanner.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import androidx.fragment.app.Fragment;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.sqlite.Cell;
import fennevio.apps.undelete.storage.sqlite.RecordScanner;
import fennevio.apps.undelete.ui.base.JobFragment.Job;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import tiny.lib.kt.actions.LogExtensions;

final class CellProcessor extends Lambda<Boolean> implements Function1<Cell, Boolean> {
    final CellActionConfigurator configurator;
    final RecordScanner.ScanOptions options;

    CellProcessor(CellActionConfigurator cellActionConfigurator, RecordScanner.ScanOptions scanOptions) {
        super(1);
        this.configurator = cellActionConfigurator;
        this.options = scanOptions;
    }

    @Override
    public Boolean invoke(Cell cell) {
        return process(cell);
    }

    public final boolean process(@NotNull Cell cell) {
        if (this.configurator.work.job.isPaused()) {
            Job job = this.configurator.work.job;
            // Keeps the current progress value so only the status text changes on this update.
            int current = job.getProgress().getProgress();
            Fragment fragment = this.configurator.work.setup.fragment;
            String string = fragment.getString(R.string.counting_cancelling, fragment.getResources().getQuantityString(R.plurals.cells, this.configurator.work.setup.fragment.getSelectedCells().size(), Integer.valueOf(this.configurator.work.setup.fragment.getSelectedCells().size())));
            Job.updateProgress(job, current, R.string.info_indexing_working, string, false, 8, null);
            // Resumed from inside the callback, so a paused job is made to run again as soon as
            // another cell reaches this method.
            this.configurator.work.job.resume();
        }
        RecordScanner.ScanOptions scanOptions = this.options;
        try {
            this.configurator.work.setup.fragment.tryAddCell(cell);
        } catch (Exception e) {
            // An Exception from one cell is logged against the scan options and swallowed; the
            // return value below still depends only on the job state.
            LogExtensions.logWarnSelf(scanOptions, "Error", e);
        }
        return this.configurator.work.job.isActive();
    }
}
