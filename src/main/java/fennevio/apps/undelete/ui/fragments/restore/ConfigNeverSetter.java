package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.ui.base.AdVisibility;
import fennevio.apps.undelete.ui.base.InstanceIdProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * A stateless single instance used as a configuration block. It always sets the show condition to
 * Never, whatever the condition was before.
 */
final class ConfigNeverSetter extends Lambda implements Function1 {
	public final void configure(@NotNull InstanceIdProvider receiver) {
		Intrinsics.checkNotNullParameter(receiver, "$receiver");
		receiver.setShowCondition(AdVisibility.Never);
	}

	@Override
	public Object invoke(Object value) {
		this.configure((InstanceIdProvider) value);
		return Unit.INSTANCE;
	}

	ConfigNeverSetter() {
		super(1);
	}

	public static final ConfigNeverSetter INSTANCE = new ConfigNeverSetter();
}
