/*
 * Progress callback that receives an int value from the scanner. A paused job is handled as in
 * CellProcessor, but the status update uses the reported value. Every call then posts the
 * calibration-working text with the selected-cell count and the job's ETA at that value, and
 * returns the job's isActive flag.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import androidx.fragment.app.Fragment;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.ui.base.JobFragment.Job;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CellProgressReporter extends Lambda<Boolean> implements Function1<Integer, Boolean> {
    final CellActionConfigurator configurator;

    CellProgressReporter(CellActionConfigurator cellActionConfigurator) {
        super(1);
        this.configurator = cellActionConfigurator;
    }

    @Override
    public Boolean invoke(Integer num) {
        // Unboxes the argument, so a null Integer throws NullPointerException here.
        return invoke(num.intValue());
    }

    public final boolean invoke(int i) {
        if (this.configurator.work.job.isPaused()) {
            RestoreJobSetup2.ScanWork restoreWork = this.configurator.work;
            Job job = restoreWork.job;
            Fragment fragment = restoreWork.setup.fragment;
            String string = fragment.getString(R.string.counting_cancelling, fragment.getResources().getQuantityString(R.plurals.cells, this.configurator.work.setup.fragment.getSelectedCells().size(), Integer.valueOf(this.configurator.work.setup.fragment.getSelectedCells().size())));
            Job.updateProgress(job, i, R.string.info_indexing_working, string, false, 8, null);
            this.configurator.work.job.resume();
        }
        RestoreJobSetup2.ScanWork restoreWork2 = this.configurator.work;
        Job job2 = restoreWork2.job;
        Fragment fragment2 = restoreWork2.setup.fragment;
        String string2 = fragment2.getString(R.string.counting_calibration_working, fragment2.getResources().getQuantityString(R.plurals.cells, this.configurator.work.setup.fragment.getSelectedCells().size(), Integer.valueOf(this.configurator.work.setup.fragment.getSelectedCells().size())), this.configurator.work.job.getProgress().formatEta());
        // When the job was paused, this overwrites the cancelling text posted just above within
        // the same call, at the same progress value.
        Job.updateProgress(job2, i, R.string.info_indexing_working, string2, false, 8, null);
        return this.configurator.work.job.isActive();
    }
}
