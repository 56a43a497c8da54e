/*
 * Configures an InstanceIdProvider for a scan job. It sets the background condition, then installs
 * one builder callback for the running notification and one for the finished one. Both callbacks
 * keep this object so they can reach setup.fragment for strings and intents.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.ui.base.InstanceIdProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class JobConfigurator extends Lambda implements Function1 {
    final ScanJobSetup setup;

    public final void configure(@NotNull InstanceIdProvider receiver) {
        receiver.setBackgroundCondition();
        receiver.setRunningInit(new NotificationBuilderConfig(this));
        receiver.setFinishedInit(new NotificationActionConfig(this));
    }

    @Override
    public Object invoke(Object tnm) {
        configure((InstanceIdProvider) tnm);
        return Unit.INSTANCE;
    }

    JobConfigurator(ScanJobSetup setup) {
        super(1);
        this.setup = setup;
    }
}
