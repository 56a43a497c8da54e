/*
 * Runs background work in two ways: one-off tasks on a shared cached thread pool, and named
 * HandlerThreads that callers reach through PausableHandler instances. Each name maps to one live
 * thread, so repeated getHandler calls with the same name return new handlers on the same looper.
 * A thread found dead is replaced. Creating and naming threads is synchronized on the class.
 */
package tiny.lib.misc.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tiny.lib.log.TinyLogger;

/**
 * Пул потоков, который принимает <code>Runnable</code>-задачи и передает их "на выполнение" в пустые потоки из своего пула
 */
public class ExExecutor {
    /**
     * The cached pool grows as needed and reuses idle threads.
     */
    @NonNull
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Keyed by the name the caller passes, not by the generated thread name.
     */
    @NonNull
    private static HashMap<String, HandlerThread> threads = new HashMap<String, HandlerThread>();
    /**
     * Incremented before use, so the first generated suffix is 2.
     */
    private static int threadCounter = 1;

    static {
        Executors.newFixedThreadPool(20);
        new SparseArray<Object>();
        new HashMap<String, Object>();
        final HandlerThread thread = new HandlerThread("ExExecutor thread");
        thread.start();
        new Handler(thread.getLooper());
        thread.quit();
    }

    public static void submit(@NonNull final Runnable task) {
        // The task is wrapped so any Throwable is caught and logged. The Future returned by submit
        // is dropped, so this logging is the only trace of a failure.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    TinyLogger.error("ExExecutor.submitCached()", e);
                    TinyLogger.error("ExExecutor.submitCached()", e, new Object[0]);
                }
            }
        });
    }

    public static void submit(@NonNull final BackgroundRunnable task) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    TinyLogger.error("ExExecutor.submitCached()", e);
                    TinyLogger.error("ExExecutor.submitCached()", e, new Object[0]);
                }
            }
        });
    }

    private static synchronized String nextThreadName(@Nullable String prefix) {
        // The suffix is in hex. For example, with the counter at 9, nextThreadName("Events")
        // raises it to 10 and returns "Events-a"; a null prefix gives "ExTh-a".
        return (prefix != null ? prefix : "ExTh") + "-" + Integer.toHexString(++threadCounter);
    }

    @NonNull
    public static synchronized PausableHandler getHandler(@NonNull String name, @Nullable Handler.Callback callback) {
        // Uses background thread priority.
        return getHandler(name, Process.THREAD_PRIORITY_BACKGROUND, callback);
    }

    @NonNull
    public static synchronized PausableHandler getHandler(@NonNull String name, int priority, @Nullable Handler.Callback callback) {
        HandlerThread thread = threads.get(name);
        if (thread == null) {
            // The thread is started before getLooper is called below, since getLooper waits for
            // the looper of a started thread.
            thread = new HandlerThread(nextThreadName(name), priority);
            thread.start();
            threads.put(name, thread);
        } else if (!thread.isAlive()) {
            try {
                threads.remove(name);
            } catch (Exception ignored) {
            }
            thread = new HandlerThread(nextThreadName(name), priority);
            thread.start();
            threads.put(name, thread);
        }

        return callback != null ?
                new PausableHandler(thread.getLooper(), callback) :
                new PausableHandler(thread.getLooper());
    }
}
