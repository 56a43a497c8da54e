/*
 * Configures the task notification manager for the restore scan: it calls setBackgroundCondition,
 * then registers builders for the running and paused states. Both builders keep this object and
 * read the fragment from its setup field.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.ui.base.InstanceIdProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class NotificationConfigurator extends Lambda<Unit> implements Function1<InstanceIdProvider, Unit> {
    final RestoreJobSetup2 setup;

    NotificationConfigurator(RestoreJobSetup2 restoreJobSetup2) {
        super(1);
        this.setup = restoreJobSetup2;
    }

    @Override
    public Unit invoke(InstanceIdProvider taskNotificationManager) {
        configure(taskNotificationManager);
        return Unit.INSTANCE;
    }

    public final void configure(@NotNull InstanceIdProvider taskNotificationManager) {
        taskNotificationManager.setBackgroundCondition();
        taskNotificationManager.setRunningInit(new NotificationActionsConfigurator(this));
        // The paused-state builder also sets its own content title through
        // ContentTitleConfigurator.
        taskNotificationManager.setPausedInit(new SecondaryActionConfigurator(this));
    }
}
