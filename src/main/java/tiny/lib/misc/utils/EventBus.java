/*
 * A process-wide publish/subscribe bus keyed by event-name strings. Both post and subscribe hand
 * their work to one events handler thread, so the name-to-listener table is read and changed only
 * on that thread. A subscribe made before a post from the same thread is applied before that post
 * is dispatched. On dispatch, each listener's callback is posted to the handler chosen when it
 * subscribed: the shared background handler, the main-thread handler, or the caller's own.
 * Listeners are held weakly, so a listener that nothing else references can leave the bus without
 * unsubscribing.
 */
package tiny.lib.misc.utils;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import app.init.InstanceFactory;
import tiny.lib.log.TinyLogger;

public final class EventBus implements Handler.Callback {
    public interface EventListener {
        public void onEvent(@NonNull String id, Object... args) throws RemoteException;
    }

    /**
     * Wraps the handler that a listener's callbacks run on. One instance is shared by the event
     * name and every tag of a single subscribe call.
     */
    private static class Registration {
        final Handler handler;

        Registration(Handler handler) {
            this.handler = handler;
        }
    }

    /**
     * These are null on purpose. A null args array makes dispatch call onEvent with no extra
     * arguments, and null tags means the subscription covers the event name alone.
     */
    private static final String[] noTags = null;
    private static final Object[] noArgs = null;

    /**
     * Set only while a listener callback runs, so the listener can see which handler and listener
     * it runs as. Both are cleared in finally so they do not outlive the callback.
     */
    @NonNull
    ThreadLocal<Handler> currentHandler = new ThreadLocal<Handler>();
    @NonNull
    ThreadLocal<EventListener> currentListener = new ThreadLocal<EventListener>();
    @NonNull
    private final Map<String, Map<EventListener, Registration>> listenersByEvent = new HashMap<String, Map<EventListener, Registration>>();
    @NonNull
    final Handler eventHandler;
    @NonNull
    private final Handler globalHandler;
    @NonNull
    private final Handler mainHandler;

    /**
     * Holder idiom: the bus and its handler threads are created on the first getInstance call, and
     * class initialization guarantees a single instance.
     */
    static final class SingletonHolder {
        static final EventBus instance = new EventBus();
    }

    @NonNull
    public static EventBus getInstance() {
        return SingletonHolder.instance;
    }

    private EventBus() {
        // Uses two named threads from ExExecutor. The first orders table changes and dispatch; the
        // second runs listener callbacks by default.
        this.eventHandler = ExExecutor.getHandler("Events", this);
        this.globalHandler = ExExecutor.getHandler("Events_EVENTS", this);
        this.mainHandler = InstanceFactory.getMainHandler();
    }

    private void dispatchEvent(final String evt, final Object... args) {
        if (StringUtils.isEmpty(evt)) {
            return;
        }

        final Map<EventListener, Registration> rm = getListeners(evt);
        if (rm == null) return;
        for (final Map.Entry<EventListener, Registration> l : rm.entrySet()) {
            if (l == null) continue;
            final EventListener listener = l.getKey();
            final Registration registration = l.getValue();
            if (listener == null || registration == null) break;

            // Each listener gets its own posted callback, so a slow or failing listener does not
            // hold up the dispatch loop or other listeners.
            registration.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Exceptions from a listener, including RemoteException, are logged and go no
                    // further.
                    try {
                        currentHandler.set(registration.handler);
                        currentListener.set(listener);

                        // Null args means the event was posted without arguments. For example,
                        // post("x") ends up calling onEvent("x") with an empty varargs array.
                        if (args != null) {
                            listener.onEvent(evt, args);
                        } else {
                            listener.onEvent(evt);
                        }
                    } catch (Exception e) {
                        TinyLogger.error("Events", "fireEvent()", e);
                    } finally {
                        currentHandler.set(null);
                        currentListener.set(null);
                    }
                }
            });
        }
    }

    public static void postEvent(String evt, Object... args) {
        getInstance().post(evt, args);
    }

    public static void postEvent(String evt) {
        getInstance().post(evt);
    }

    public static void subscribe(EventListener listener, String evt) {
        getInstance().subscribe(listener, false, evt);
    }

    /**
     * When main is true, callbacks run on the main-thread handler instead of the shared background
     * one.
     */
    public static void subscribe2(EventListener listener, boolean main, String evt, String... tags) {
        getInstance().subscribe(listener, main, evt, tags);
    }

    @NonNull
    public EventBus post(final String fqEvtName, final Object... args) {
        if (StringUtils.isEmpty(fqEvtName)) {
            return this;
        }

        // Dispatch happens later on the events thread, so post returns at once, and the listener
        // lookup sees the table as it is at that moment.
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchEvent(fqEvtName, args);
            }
        });

        return this;
    }

    @NonNull
    public EventBus post(String evt) {
        return post(evt, noArgs);
    }

    private Map<EventListener, Registration> getListeners(String fqEvtName) {
        return listenersByEvent.get(fqEvtName);
    }

    @NonNull
    public EventBus subscribe(@Nullable final EventListener listener, @Nullable Handler handler, final String fqEvtName, @Nullable final String... tags) {
        if (listener == null) {
            return this;
        }
        // A subscription needs an event name or at least one tag. With neither, the call does
        // nothing.
        if (StringUtils.isEmpty(fqEvtName) && (tags == null || tags.length == 0)) {
            return this;
        }

        // A null handler falls back to the shared background handler.
        final Registration r = new Registration(handler == null ? globalHandler : handler);
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(fqEvtName)) {
                    addListener(fqEvtName, listener, r);
                }
                // Tags work as extra event names: the listener is also added under each tag, so
                // posting a tag reaches it too.
                if (tags != null && tags.length != 0) {
                    for (String tag : tags) {
                        addListener(tag, listener, r);
                    }
                }
            }
        });

        return this;
    }

    @NonNull
    public EventBus subscribe(EventListener listener, boolean main, String fqEvtName, String... tags) {
        return subscribe(listener, main ? mainHandler : globalHandler, fqEvtName, tags);
    }

    @NonNull
    public EventBus subscribe(EventListener listener, boolean main, String fqEvtName) {
        return subscribe(listener, main, fqEvtName, noTags);
    }

    private void addListener(String evt, EventListener listener, Registration registration) {
        Map<EventListener, Registration> listenerMap = listenersByEvent.get(evt);
        if (listenerMap == null) {
            listenerMap = createListenerMap();
            listenersByEvent.put(evt, listenerMap);
        }

        // Subscribing the same listener to the same name again keeps one entry, which uses the
        // latest handler.
        listenerMap.put(listener, registration);
    }

    @NonNull
    private Map<EventListener, Registration> createListenerMap() {
        // Weak keys let a listener drop out once nothing else references it, so a caller must keep
        // a strong reference to stay subscribed.
        return new WeakHashMap<EventListener, Registration>();
    }

    /**
     * Runnables posted to the bus handlers run directly. Any other message sent to them is
     * consumed here by returning true, with no action.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }
}
