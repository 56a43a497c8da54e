/*
 * Sets the notification builder's content title to the scanning-cancelled string.
 * SecondaryActionConfigurator installs it as the builder config, and the fragment is reached
 * through that object's NotificationConfigurator and its RestoreJobSetup2.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import androidx.core.app.NotificationCompat;

import fennevio.apps.undelete.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ContentTitleConfigurator extends Lambda<Unit> implements Function1<NotificationCompat.Builder, Unit> {
    final SecondaryActionConfigurator configurator;

    ContentTitleConfigurator(SecondaryActionConfigurator secondaryActionConfigurator) {
        super(1);
        this.configurator = secondaryActionConfigurator;
    }

    @Override
    public Unit invoke(NotificationCompat.Builder builder) {
        configure(builder);
        return Unit.INSTANCE;
    }

    public final void configure(@NotNull NotificationCompat.Builder builder) {
        // Fragment.getString needs the fragment attached to a context when this runs.
        builder.setContentTitle(this.configurator.configurator.setup.fragment.getString(R.string.notify_scanning_cancelled));
    }
}
