/*
 * Builds the notification shown while the job runs: a pause action, the ongoing flag, the search
 * icon and the show intent as content intent. It reads strings and pending intents through
 * configurator.setup.fragment, so that chain must be set when the builder is configured.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import androidx.core.app.NotificationCompat;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.ui.base.InstanceIdProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class NotificationBuilderConfig extends Lambda implements Function1 {
    final JobConfigurator configurator;

    public final void configure(@NotNull InstanceIdProvider.ConfigurableBuilder receiver) {
        receiver.addAction(new NotificationCompat.Action(R.drawable.ic_action_cancel, configurator.setup.fragment.getString(R.string.job_notify_pause), configurator.setup.fragment.getNotificationIntents().getPause()));
        // Ongoing keeps the user from swiping the notification away while the job runs; the
        // finished config sets it back to false.
        receiver.setOngoing(true);
        receiver.setSmallIcon(R.drawable.ic_action_search_storage);
        receiver.setContentIntent(configurator.setup.fragment.getNotificationIntents().getShow());
    }

    @Override
    public Object invoke(Object builder) {
        configure((InstanceIdProvider.ConfigurableBuilder) builder);
        return Unit.INSTANCE;
    }

    NotificationBuilderConfig(JobConfigurator configurator) {
        super(1);
        this.configurator = configurator;
    }
}
