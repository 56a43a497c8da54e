package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.sqlite.Cell;
import fennevio.apps.undelete.ui.base.ProgressStatusView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class CellCountFilter extends Lambda implements Function1 {
	public final boolean accept(@NotNull Cell cell) {
		Intrinsics.checkNotNullParameter(cell, "cell");
		// A paused job is resumed as soon as any entry arrives, even one that turns out to be a
		// duplicate.
		if (this.config.fetchJob.job.isPaused()) {
			this.config.fetchJob.job.resume();
		}

		// Only cells new to both sets raise the count and refresh the status. Duplicates leave
		// both unchanged.
		if (this.config.fetchJob.setup.fragment.tryAddCell(cell)) {
			this.config.count.element++;
			ProgressStatusView status = this.config.fetchJob.job.getProgress();
			status.updateProgressStatusResAndEta(this.config.fetchJob.job.getProgress().getProgress(), R.string.restore_status, this.config.fetchJob.setup.fragment.getString(R.string.count_records_eta, new Object[]{this.config.fetchJob.setup.fragment.getResources().getQuantityString(R.plurals.items_found_quantity, this.config.count.element, new Object[]{this.config.count.element}), this.config.fetchJob.job.getProgress().formatEta()}));
		}

		// Returns false once the job is cancelled, whether or not this cell was added.
		return !this.config.fetchJob.job.isCancelled();
	}

	@Override
	public Object invoke(Object value) {
		return this.accept((Cell) value);
	}

	CellCountFilter(ProgressLambda config) {
		super(1);
		this.config = config;
	}

	final ProgressLambda config;
}
