/*
 * Sets the content title of a NotificationCompat.Builder to the finished-job string.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import androidx.core.app.NotificationCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import fennevio.apps.undelete.R;

final class NotificationTitleConfig extends Lambda implements Function1 {
    final NotificationActionConfig owner;


    public final void setTitle(@NotNull NotificationCompat.Builder receiver) {
        // The string is read through owner.owner.setup.fragment, which walks back through
        // NotificationActionConfig and JobConfigurator to the fragment; each link must be non-null
        // when the builder is configured.
        receiver.setContentTitle(owner.owner.setup.fragment.getString(R.string.job_notify_finished));
    }

    @Override
    public Object invoke(Object builder) {
        setTitle((NotificationCompat.Builder) builder);
        return Unit.INSTANCE;
    }

    NotificationTitleConfig(NotificationActionConfig owner) {
        super(1);
        this.owner = owner;
    }
}
