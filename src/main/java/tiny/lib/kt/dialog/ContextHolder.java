/*
 * Provides one shared ContextWrapper over the application context that also hands out the
 * program's shared helpers: the Threads executors, the Dialogs and DelegateFactory instances,
 * preference delegates and id lookup. Most methods here only forward to those singletons, for
 * example defaultExecutor returns the io pool and runOnUiThread uses the main pool. The static
 * initializer builds the wrapper and then reads each singleton in turn, so touching ContextHolder
 * also initializes those classes.
 */
package tiny.lib.kt.dialog;

import android.content.ContextWrapper;
import android.preference.Preference;

import app.context.AppContext;

import kotlin.properties.ReadOnlyProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.app.delegates.Delegates;

public final class ContextHolder extends ContextWrapper {

    @NotNull
    private static final Threads threads;

    @NotNull
    private static final Dialogs propertyDelegates;

    @NotNull
    private static final DelegateFactory delegateFactory;

    @NotNull
    public static final ContextHolder instance;

    /**
     * Private, so the static initializer creates the only instance; the wrapped context is
     * whatever AppContext.getContext() returns when this class is first loaded.
     */
    private ContextHolder() {
        super(AppContext.getContext());
    }

    @NotNull
    public final <R, T extends Preference> ReadOnlyProperty<R, T> createPreference(@Nullable String key, boolean withChangeListener, boolean withClickListener) {
        // Each call builds a new delegate; key, listener flags and the two type parameters pass
        // straight through to Delegates.PreferenceDelegate.
        return new Delegates.PreferenceDelegate<>(key, withChangeListener, withClickListener);
    }

    /**
     * Bits in mask choose which arguments fall back to defaults: 1 sets key to null, 2 turns the
     * change listener off, 4 turns the click listener off. For example, mask 6 keeps the given key
     * and disables both listeners; marker is not read.
     */
    public static ReadOnlyProperty createPreference$default(ContextHolder holder, String key, boolean withChangeListener, boolean withClickListener, int mask, Object marker) {
        if ((mask & 1) != 0) {
            key = (String)null;
        }

        if ((mask & 2) != 0) {
            withChangeListener = false;
        }

        if ((mask & 4) != 0) {
            withClickListener = false;
        }

        return holder.createPreference(key, withChangeListener, withClickListener);
    }

    @NotNull
    public final Dialogs getPropertyDelegates() {
        return propertyDelegates;
    }

    @NotNull
    public final Threads getThreads() {
        return threads;
    }

    @NotNull
    public final java.util.concurrent.ExecutorService defaultExecutor() {
        // The io pool is created on the first call to getIoPool, so the first caller of this
        // method may be the one that builds it.
        return threads.getIoPool();
    }

    @NotNull
    public final <T> java.util.concurrent.Future<T> runOnUiThread(@NotNull kotlin.jvm.functions.Function0<? extends T> block) {
        // The block runs as a task posted to the main handler, and the Future completes with its
        // return value once that handler runs it.
        return threads.submitToMain(block);
    }

    public final int resolveId(@NotNull String id) {
        return Delegates.INSTANCE.resolveId(id);
    }

    @NotNull
    public final DelegateFactory getDelegateFactory() {
        return delegateFactory;
    }

    static {
        // The instance is built before the other fields are set; this works because the
        // constructor reads none of them.
        instance = new ContextHolder();
        threads = Threads.instance;
        propertyDelegates = Dialogs.INSTANCE;
        // read only to force class initialization
        Singletons singletons = Singletons.instance;
        delegateFactory = DelegateFactory.instance;
        // read only to force class initialization
        DispatchHolder dispatchHolder = DispatchHolder.INSTANCE;
    }
}
