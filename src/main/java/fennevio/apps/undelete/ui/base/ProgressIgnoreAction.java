package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.annotations.NotNull;

/**
 * Default onNotification for a Job. It is passed to the job's InstanceIdProvider unless the
 * job's init block sets another handler.
 */
final class ProgressIgnoreAction extends Lambda<Unit> implements Function1<InstanceIdProvider, Unit> {
    public static final ProgressIgnoreAction INSTANCE = new ProgressIgnoreAction();
    
    @Override
    public Unit invoke(InstanceIdProvider taskNotificationManager) {
        this.onNotification(taskNotificationManager);
        return Unit.INSTANCE;
    }
    
    ProgressIgnoreAction() {
        super(1);
    }
    
    public final void onNotification(@NotNull InstanceIdProvider taskNotificationManager) {
    }
}
