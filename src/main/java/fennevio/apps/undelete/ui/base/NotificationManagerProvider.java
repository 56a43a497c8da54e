/*
 * Lazy initializer for JobFragment's notification manager. It wraps ContextHolder.instance with
 * NotificationManagerCompat.from and runs once, on first use, without locking, because the holder
 * uses LazyThreadSafetyMode.NONE.
 */
package fennevio.apps.undelete.ui.base;

import androidx.core.app.NotificationManagerCompat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import tiny.lib.kt.dialog.ContextHolder;

final class NotificationManagerProvider extends Lambda<NotificationManagerCompat> implements Function0<NotificationManagerCompat> {
    public static final NotificationManagerProvider INSTANCE = new NotificationManagerProvider();
    
    @Override
    @NotNull
    public final NotificationManagerCompat invoke() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(ContextHolder.instance);
        return notificationManagerCompat;
    }
    
    NotificationManagerProvider() {
        super(0);
    }
}
