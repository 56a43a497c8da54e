package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.ui.base.ProgressStatusView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CellCountCallback extends Lambda implements Function1 {
	@Override
	public Object invoke(Object value) {
		return this.invoke(((Number) value).intValue());
	}

	/**
	 * Reports progress using the count as it stands. The count is only increased in
	 * CellCountFilter. Returns false once the job is cancelled.
	 */
	public final boolean invoke(int progress) {
		ProgressStatusView status = this.config.fetchJob.job.getProgress();
		status.updateProgressStatusResAndEta(progress, R.string.restore_status, this.config.fetchJob.setup.fragment.getString(R.string.count_records_eta, new Object[]{this.config.fetchJob.setup.fragment.getResources().getQuantityString(R.plurals.items_found_quantity, this.config.count.element, new Object[]{this.config.count.element}), this.config.fetchJob.job.getProgress().formatEta()}));
		return !this.config.fetchJob.job.isCancelled();
	}

	CellCountCallback(ProgressLambda config) {
		super(1);
		this.config = config;
	}

	final ProgressLambda config;
}
