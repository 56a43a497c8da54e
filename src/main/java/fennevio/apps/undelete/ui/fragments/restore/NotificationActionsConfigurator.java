/*
 * Fills the running-state notification that NotificationConfigurator registers through
 * setRunningInit: one cancel-task action, the ongoing flag, the search-storage small icon and a
 * tap intent.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import androidx.core.app.NotificationCompat;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.ui.base.InstanceIdProvider.ConfigurableBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class NotificationActionsConfigurator extends Lambda<Unit> implements Function1<ConfigurableBuilder, Unit> {
    final NotificationConfigurator configurator;

    NotificationActionsConfigurator(NotificationConfigurator notificationConfigurator) {
        super(1);
        this.configurator = notificationConfigurator;
    }

    @Override
    public Unit invoke(ConfigurableBuilder configurableBuilder) {
        configure(configurableBuilder);
        return Unit.INSTANCE;
    }

    public final void configure(@NotNull ConfigurableBuilder configurableBuilder) {
        // The cancel-task button fires the fragment's pause intent, the same intent the
        // paused-state pause button in SecondaryActionConfigurator uses.
        NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_action_cancel, this.configurator.setup.fragment.getString(R.string.button_cancel_task), this.configurator.setup.fragment.getNotificationIntents().getPause());
        configurableBuilder.addAction(action);
        // Ongoing notifications cannot be swiped away by the user.
        configurableBuilder.setOngoing(true);
        configurableBuilder.setSmallIcon(R.drawable.ic_action_search_storage);
        // Tapping the notification body sends the fragment's show intent.
        configurableBuilder.setContentIntent(this.configurator.setup.fragment.getNotificationIntents().getShow());
    }
}
