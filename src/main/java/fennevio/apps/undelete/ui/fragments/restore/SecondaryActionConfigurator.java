/*
 * Fills the paused-state notification that NotificationConfigurator registers through
 * setPausedInit: a pause-scan action, the ongoing flag, the search-storage small icon, a tap
 * intent and a config that sets the scanning-cancelled title.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import androidx.core.app.NotificationCompat;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.ui.base.InstanceIdProvider.ConfigurableBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class SecondaryActionConfigurator extends Lambda<Unit> implements Function1<ConfigurableBuilder, Unit> {
    final NotificationConfigurator configurator;

    SecondaryActionConfigurator(NotificationConfigurator notificationConfigurator) {
        super(1);
        this.configurator = notificationConfigurator;
    }

    @Override
    public Unit invoke(ConfigurableBuilder configurableBuilder) {
        configure(configurableBuilder);
        return Unit.INSTANCE;
    }

    public final void configure(@NotNull ConfigurableBuilder configurableBuilder) {
        // The button fires the fragment's pause intent, the same intent the running-state
        // cancel-task button uses; only the icon and label differ.
        NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_action_pause, this.configurator.setup.fragment.getString(R.string.count_image_button_pause_scan), this.configurator.setup.fragment.getNotificationIntents().getPause());
        configurableBuilder.addAction(action);
        configurableBuilder.setOngoing(true);
        configurableBuilder.setSmallIcon(R.drawable.ic_action_search_storage);
        configurableBuilder.setContentIntent(this.configurator.setup.fragment.getNotificationIntents().getShow());
        // ContentTitleConfigurator reads the fragment back through this object's configurator
        // chain.
        configurableBuilder.setConfig(new ContentTitleConfigurator(this));
    }
}
