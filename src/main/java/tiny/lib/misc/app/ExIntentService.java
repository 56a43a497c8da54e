/*
 * Service base that queues every start on its own HandlerThread and calls handleIntent for each
 * one at a time, in arrival order, off the main thread. onCreate builds the thread and handler,
 * onStart wraps each intent with its startId in a Message, and the handler stops the service by
 * that startId after each intent; onDestroy quits the looper. The start mode is START_NOT_STICKY
 * unless redeliver is set.
 */
package tiny.lib.misc.app;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tiny.lib.log.TinyLogger;

public abstract class ExIntentService extends Service {

    private String tag = getClass().getSimpleName();
    private volatile Looper looper;
    private volatile ServiceHandler handler;
    private int defaultStartMode = Service.START_NOT_STICKY;
    private boolean rethrowErrors = true;
    /**
     * When true, onStartCommand asks the system to redeliver the intent after the process is
     * killed, instead of using defaultStartMode.
     */
    private boolean redeliver = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread thread = new HandlerThread("ExIntentService["+tag+"]");
        thread.start();

        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public void onDestroy() {
        // Looper.quit drops messages still queued, so intents not yet handled are not processed.
        looper.quit();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message message = handler.obtainMessage();
        // arg1 carries the startId that the handler later passes to stopSelf.
        message.arg1 = startId;
        message.obj = intent;
        handler.sendMessage(message);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return redeliver?Service.START_REDELIVER_INTENT:defaultStartMode;
    }

    protected abstract void handleIntent(Intent intent);

    private final class ServiceHandler extends Handler {

        public ServiceHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                handleIntent((Intent)msg.obj);
            } catch (Throwable t) {
                final String errorMessage = "Uncaught exception in "+tag+"!";

                // With the default rethrowErrors of true the failure is logged and the next queued
                // intent still runs; when false it is thrown again wrapped in a RuntimeException.
                if (!rethrowErrors) {
                    throw new RuntimeException(errorMessage, t);
                } else
                    TinyLogger.error(tag, errorMessage, t);
            } finally {
                // Stops only if no later start arrived, also when handleIntent throws.
                stopSelf(msg.arg1);
            }
        }
    }
}
