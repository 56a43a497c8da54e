package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.storage.sqlite.RecordScanner;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Wires both scanner callbacks to the same fetch job and the same counter, so entry updates and
 * progress updates report one shared cell count.
 */
final class ProgressLambda extends Lambda implements Function1 {
	public final void configure(@NotNull RecordScanner.ScanOptions receiver) {
		Intrinsics.checkNotNullParameter(receiver, "$receiver");
		receiver.setEntryCallback((Function1) (new CellCountFilter(this)));
		receiver.setProgressCallback((Function1) (new CellCountCallback(this)));
	}

	@Override
	public Object invoke(Object value) {
		this.configure((RecordScanner.ScanOptions) value);
		return Unit.INSTANCE;
	}

	ProgressLambda(RestoreFetchJob fetchJob, IntRef count) {
		super(1);
		this.fetchJob = fetchJob;
		this.count = count;
	}

	final RestoreFetchJob fetchJob;
	final IntRef count;
}
