package fennevio.apps.undelete.ui.fragments.restore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class ServiceHolder extends Lambda implements Function0 {
	/**
	 * Invoked at most once through the lazy in BaseRestoreSupportFragment. Its result is cast to
	 * AnalyzerProvider there.
	 */
	@Override
	@NotNull
	public final Object invoke() {
		return app.registry.AppHolder.getRegistry().resolve(new ServiceTypeToken().getType());
	}

	public ServiceHolder() {
		super(0);
	}

	public static final ServiceHolder INSTANCE = new ServiceHolder();
}
