/*
 * Supplies the program's shared executors and its Looper and Handler plumbing. Three pools are
 * built lazily on the first call to their getters: io (unbounded, default priority), cached
 * (unbounded, minimum priority) and main (tasks posted to the main handler). newPool and
 * newSingleThreadPool build executors whose threads get a fixed priority through
 * PriorityThreadFactory, and newLooperThread starts a thread with its own Looper, returning only
 * after that looper exists. LooperHandler routes each message by its what code to a registered
 * HandlerChannel, so a value sent through a channel reaches that channel's callback on the
 * handler's looper thread.
 */
package tiny.lib.kt.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import app.init.InstanceFactory;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Threads {

    /**
     * Holds the io pool; LazyKt.lazy uses synchronized mode here, so concurrent first calls to
     * getIoPool still build a single pool.
     */
    private static final Lazy ioPool$delegate;

    private static final Lazy cachedPool$delegate;

    private static final Lazy mainPool$delegate;

    @NotNull
    public final <T> Future<T> submitToMain(@NotNull final Function0<? extends T> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        Future<T> f = getMainPool().submit(new Callable<T>() {
            @Override
            public final T call() {
                return block.invoke();
            }
        });
        Intrinsics.checkNotNullExpressionValue(f, "ui.submit(block)");
        return f;
    }

    /**
     * Mask bits pick defaults: 1 sets corePoolSize to 0, 2 sets maxPoolSize to Integer.MAX_VALUE,
     * 4 sets priority to 5. Mask 7 gives newPool(0, MAX_VALUE, 5), and mask 3 with priority 1
     * gives newPool(0, MAX_VALUE, 1).
     */
    public static ExecutorService newPool$default(Threads threads, int corePoolSize, int maxPoolSize, int priority, int mask, Object marker) {
        if ((mask & 1) != 0) {
            corePoolSize = 0;
        }

        if ((mask & 2) != 0) {
            maxPoolSize = Threads.maxPoolSize;
        }

        if ((mask & 4) != 0) {
            priority = 5;
        }

        return threads.newPool(corePoolSize, maxPoolSize, priority);
    }

    @NotNull
    public final ExecutorService newPool(int corePoolSize, int maxPoolSize, int priority) {
        // With core 0 and max Integer.MAX_VALUE, a standard cached pool is used; otherwise the
        // ThreadPoolExecutor has the same 60 second idle timeout and SynchronousQueue, but
        // bounded. A SynchronousQueue holds no tasks, so once maxPoolSize threads are busy a
        // further submit is rejected: newPool(1, 2, 5) rejects a third concurrent task with
        // RejectedExecutionException. Mask 2 in the factory call swaps the null delegate for
        // Executors.defaultThreadFactory().
        return (ExecutorService)(maxPoolSize == Threads.maxPoolSize && corePoolSize == 0 ? (ExecutorService)Executors.newCachedThreadPool(new PriorityThreadFactory(priority, null, 2, null)) : (ExecutorService)(new ThreadPoolExecutor(corePoolSize, maxPoolSize, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new PriorityThreadFactory(priority, null, 2, null))));
    }

    /**
     * Mask bit 1 sets priority to 5, which is Thread.NORM_PRIORITY.
     */
    public static ExecutorService newSingleThreadPool$default(Threads threads, int priority, int mask, Object marker) {
        if ((mask & 1) != 0) {
            priority = 5;
        }

        return threads.newSingleThreadPool(priority);
    }

    @NotNull
    public final ExecutorService newSingleThreadPool(int priority) {
        // Runs tasks one at a time, in the order they are submitted, on a single worker thread.
        return (ExecutorService)Executors.newSingleThreadExecutor((ThreadFactory)(new PriorityThreadFactory(priority, null, 2, null)));
    }

    /**
     * Mask bit 1 sets executor to null, so newLooperThread starts a thread of its own.
     */
    public static Looper newLooperThread$default(Threads threads, Executor executor, int mask, Object marker) {
        if ((mask & 1) != 0) {
            executor = null;
        }

        return threads.newLooperThread(executor);
    }

    @NotNull
    public final Looper newLooperThread(@Nullable Executor executor) {
        try {
            // The latch guarantees that looperRef.element is written before it is read: countDown
            // comes after the write, and await returns only after countDown.
            final CountDownLatch latch = new CountDownLatch(1);
            final Ref.ObjectRef looperRef = new Ref.ObjectRef();
            looperRef.element = null;
            if (executor == null) {
                (new Thread((Runnable)(new Runnable() {
                    @Override
                    public final void run() {
                        Looper.prepare();
                        looperRef.element = Looper.myLooper();
                        latch.countDown();
                        Looper.loop();
                    }
                }))).start();
            } else {
                executor.execute((Runnable)(new Runnable() {
                    @Override
                    public final void run() {
                        Looper.prepare();
                        looperRef.element = Looper.myLooper();
                        latch.countDown();
                        Looper.loop();
                    }
                }));
            }

            // If the caller is interrupted, await throws InterruptedException, which reaches the
            // catch and is rethrown as it is.
            latch.await();
            Looper looper = (Looper)looperRef.element;
            Intrinsics.checkNotNull(looper);
            return looper;
        } catch (Throwable thrown) {
            // rethrow always throws, so the outer throw is never reached; it is there only so the
            // method ends in a throw.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T)thrown;
    }

    /**
     * Mask bit 1 uses the main looper from InstanceFactory; checkNotNull throws
     * NullPointerException if that looper is null.
     */
    public static Threads.LooperHandler newHandler$default(Threads threads, Looper looper, int mask, Object marker) {
        if ((mask & 1) != 0) {
            looper = InstanceFactory.getMainLooper();
            Intrinsics.checkNotNull(looper);
        }

        return threads.newHandler(looper);
    }

    @NotNull
    public final Threads.LooperHandler newHandler(@NotNull Looper looper) {
        Intrinsics.checkNotNullParameter(looper, "looper");
        return new Threads.LooperHandler(looper);
    }

    @NotNull
    public final <T> Future<T> submitToIo(@NotNull final Function0<? extends T> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        Future<T> f = getIoPool().submit(new Callable<T>() {
            @Override
            public final T call() {
                return block.invoke();
            }
        });
        Intrinsics.checkNotNullExpressionValue(f, "cached.submit(block)");
        return f;
    }

    @NotNull
    public final ExecutorService getCachedPool() {
        return (ExecutorService)cachedPool$delegate.getValue();
    }

    @NotNull
    public final ExecutorService getIoPool() {
        return (ExecutorService)ioPool$delegate.getValue();
    }

    @NotNull
    public final ExecutorService getMainPool() {
        return (ExecutorService)mainPool$delegate.getValue();
    }

    /**
     * Lets another ThreadFactory create each thread and then only changes its priority; priority
     * must be between Thread.MIN_PRIORITY and Thread.MAX_PRIORITY (1 to 10), or setPriority throws
     * IllegalArgumentException.
     */
    private static final class PriorityThreadFactory implements ThreadFactory {

        @NotNull
        private final ThreadFactory delegate;

        private final int priority;


        @Override
        @NotNull
        public Thread newThread(@NotNull Runnable r) {
            Intrinsics.checkNotNullParameter(r, "r");
            Thread thread = this.delegate.newThread(r);
            Intrinsics.checkNotNullExpressionValue(thread, "t");
            if (thread.getPriority() != this.priority) {
                thread.setPriority(this.priority);
            }

            return thread;
        }

        /**
         * Mask bit 1 sets priority to 5 and bit 2 swaps in Executors.defaultThreadFactory(); the
         * no-argument constructor passes 3, so both defaults apply.
         */
        public PriorityThreadFactory(int priority, ThreadFactory delegate, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? 5 : priority, (mask & 2) != 0 ? Executors.defaultThreadFactory() : delegate);
        }

        public PriorityThreadFactory(int priority, @NotNull ThreadFactory delegate) {
            Intrinsics.checkNotNullParameter(delegate, "delegate");
            this.priority = priority;
            this.delegate = delegate;
        }

        public PriorityThreadFactory() {
            this(0, null, 3, null);
        }
    }

    public static final class LooperHandler extends Handler {

        /**
         * Keyed by message what. Registering the same what twice replaces the earlier entry, so
         * messages from the older channel then reach the newer callback.
         */
        private final SparseArray<Threads.LooperHandler.HandlerChannel<?>> callbacks;

        /**
         * Always one more than the largest what registered so far, starting at 0, so automatic ids
         * never collide with earlier ones.
         */
        private int nextId;

        private final synchronized int getNextId() {
            return this.nextId;
        }

        /**
         * Holds the handler's lock across both picking the id and registering, so no other thread
         * can take the same automatic id in between.
         */
        public static Threads.LooperHandler.HandlerChannel register$default(Threads.LooperHandler handler, int what, Function1 callback, int mask, Object marker) {
            synchronized (handler) {
                if ((mask & 1) != 0) {
                    what = handler.getNextId();
                }

                return handler.register(what, callback);
            }
        }

        @NotNull
        public final synchronized <T> Threads.LooperHandler.HandlerChannel<T> register(@NotNull Function1<? super T, Unit> callback) {
            return register(getNextId(), callback);
        }

        /**
         * For example, with nextId 0, register(10, cb) sets nextId to 11, so the next automatic id
         * is 11; a later register(3, cb) leaves nextId at 11.
         */
        public final synchronized <T> Threads.LooperHandler.HandlerChannel<T> register(int what, @NotNull Function1<? super T, Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            if (what >= this.nextId) {
                this.nextId = what + 1;
            }

            Threads.LooperHandler.HandlerChannel<T> channel = new Threads.LooperHandler.HandlerChannel<>(this, what, callback);
            this.callbacks.put(what, channel);
            return channel;
        }

        @Override
        public void handleMessage(@NotNull Message msg) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            Threads.LooperHandler.HandlerChannel channel = (Threads.LooperHandler.HandlerChannel)this.callbacks.get(msg.what);
            if (channel != null) {
                channel.dispatch(msg);
            }

        }

        public LooperHandler(Looper looper, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? InstanceFactory.getMainLooper() : looper);
        }

        public LooperHandler(@NotNull Looper looper) {
            super(looper);
            Intrinsics.checkNotNullParameter(looper, "looper");
            this.callbacks = new SparseArray<>();
        }

        public LooperHandler() {
            this(null, 1, null);
        }

        public static final class HandlerChannel<T> {

            private final int what;

            @NotNull
            private final Threads.LooperHandler handler;

            @NotNull
            private final Function1<T, Unit> callback;

            public final void send(T e) {
                // The value travels in msg.obj and returns to this channel through handleMessage
                // and dispatch.
                this.handler.obtainMessage(this.what, e).sendToTarget();
            }

            /**
             * delayMs counts from the time of the call; the message still goes through
             * handleMessage and this channel's what.
             */
            public final void sendDelayed(T e, long delayMs) {
                Message message = this.handler.obtainMessage(this.what, e);
                this.handler.sendMessageDelayed(message, delayMs);
            }

            public final void cancel() {
                // Removes every pending message with this what on the handler, including ones sent
                // through another channel that uses the same what.
                this.handler.removeMessages(this.what);
            }

            public final void dispatch(@NotNull Message msg) {
                Intrinsics.checkNotNullParameter(msg, "msg");
                // The cast to T is unchecked, so a value of the wrong type fails only where the
                // callback uses it as T.
                this.callback.invoke((T)msg.obj);
            }

            public HandlerChannel(@NotNull Threads.LooperHandler handler, int what, @NotNull Function1<? super T, Unit> callback) {
                Intrinsics.checkNotNullParameter(handler, "handler");
                Intrinsics.checkNotNullParameter(callback, "callback");
                this.handler = handler;
                this.what = what;
                this.callback = (Function1<T, Unit>)callback;
            }
        }
    }

    /**
     * Lets a Handler act as an ExecutorService: submit, inherited from AbstractExecutorService,
     * wraps the task in a FutureTask and passes it to execute, which posts it to the handler. The
     * executor never reports itself shut down or terminated, and every shutdown method throws
     * UnsupportedOperationException.
     */
    public static final class HandlerExecutor extends AbstractExecutorService {

        @NotNull
        private final Handler handler;

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public void shutdown() {
            throw new UnsupportedOperationException();
        }

        @Override
        @NotNull
        public List<Runnable> shutdownNow() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean awaitTermination(long timeout, @NotNull TimeUnit unit) {
            Intrinsics.checkNotNullParameter(unit, "unit");
            throw new UnsupportedOperationException();
        }

        @Override
        public void execute(@NotNull Runnable command) {
            Intrinsics.checkNotNullParameter(command, "command");
            this.handler.post(command);
        }

        public HandlerExecutor(@NotNull Handler handler) {
            Intrinsics.checkNotNullParameter(handler, "handler");
            this.handler = handler;
        }

        /**
         * Mask bit 1 ignores the handler argument and uses InstanceFactory.getMainHandler()
         * instead.
         */
        public HandlerExecutor(Handler handler, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? InstanceFactory.getMainHandler() : handler);
        }

        public HandlerExecutor() {
            this((Handler)null, 1, (DefaultConstructorMarker)null);
        }
    }

    @NotNull
    public static final Threads instance;

    /**
     * Acts as the marker for an unbounded pool: newPool compares against it to choose the standard
     * cached pool.
     */
    private static final int maxPoolSize;

    private Threads() {
    }

    static {
        // instance and maxPoolSize are set before the lazy pools are declared; the lazy
        // initializers read them only on first use.
        Threads threads = new Threads();
        instance = threads;
        maxPoolSize = Integer.MAX_VALUE;
        // cached pool with default priority
        ioPool$delegate = LazyKt.lazy(new Function0<ExecutorService>() {
            @Override
            @NotNull
            public final ExecutorService invoke() {
                // Mask 7 applies every default, giving newPool(0, Integer.MAX_VALUE, 5), which
                // takes the standard cached pool branch.
                return newPool$default(instance, 0, 0, 0, 7, null);
            }
        });
        // cached pool with minimum thread priority
        cachedPool$delegate = LazyKt.lazy(new Function0<ExecutorService>() {
            @Override
            @NotNull
            public final ExecutorService invoke() {
                // Mask 3 keeps the given priority 1, which is Thread.MIN_PRIORITY, while core and
                // max size take their defaults.
                return newPool$default(instance, 0, 0, 1, 3, null);
            }
        });
        // runs tasks on the main handler
        mainPool$delegate = LazyKt.lazy(new Function0<HandlerExecutor>() {
            @Override
            @NotNull
            public final HandlerExecutor invoke() {
                // Mask 1 ignores the null handler and uses InstanceFactory.getMainHandler(), so
                // main pool tasks run wherever that handler's looper runs.
                return new HandlerExecutor(null, 1, null);
            }
        });
    }
}
