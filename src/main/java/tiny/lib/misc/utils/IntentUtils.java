/*
 * Intent helpers: a broadcast receiver that forwards each onReceive to a listener, and a factory
 * that builds an explicit intent for the class that InstanceFactory maps the given class to.
 */
package tiny.lib.misc.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.init.InstanceFactory;
import app.context.AppContext;

@Deprecated
public class IntentUtils {

    public static class ExBroadcastReceiver extends BroadcastReceiver {
        public interface OnReceiveListener {

            public void handleReceive(@NonNull ExBroadcastReceiver self, @NonNull Context context, @NonNull Intent intent);
        }

        private OnReceiveListener callback;

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no listener, the broadcast is received and ignored.
            if (callback != null) {
                callback.handleReceive(this, context, intent);
            }
        }
    }

    @NonNull
    public static Intent createIntent(Class<?> clazz) {
        // Builds the intent with the application context. Starting an activity from a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        return new Intent(AppContext.getContext(), InstanceFactory.getImplementation(clazz));
    }
}
