package fennevio.apps.undelete.ui.fragments.restore;

import androidx.core.app.NotificationCompat;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.ui.base.InstanceIdProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Notification for the finished state. It shares the icon and content intent with the running
 * one, but is not ongoing and carries the finished action intent and its own title.
 */
final class NotificationActionConfig extends Lambda implements Function1 {
    final JobConfigurator owner;


    public final void configure(@NotNull InstanceIdProvider.ConfigurableBuilder receiver) {
        receiver.addAction(
                new NotificationCompat.Action(R.drawable.ic_action_pause
                        , owner.setup.fragment.getString(R.string.job_notify_show)
                        , owner.setup.fragment.getNotificationIntents().getShow()));

        // No longer ongoing once the task finishes, so the user can dismiss it.
        receiver.setOngoing(false);
        receiver.setSmallIcon(R.drawable.ic_action_search_storage);
        receiver.setContentIntent(owner.setup.fragment.getNotificationIntents().getShow());
        // The title is applied to the NotificationCompat.Builder through a separate nested config.
        receiver.setConfig(new NotificationTitleConfig(this));
    }

    @Override
    public Object invoke(Object builder) {
        configure((InstanceIdProvider.ConfigurableBuilder) builder);
        return Unit.INSTANCE;
    }

    NotificationActionConfig(JobConfigurator owner) {
        super(1);
        this.owner = owner;
    }
}
