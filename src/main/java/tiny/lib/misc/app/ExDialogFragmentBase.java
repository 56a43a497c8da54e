/*
 * Manages a dialog fragment whose view binding and two subclass hooks run either inline or, after
 * setLazy(true), as one task submitted to ExExecutor. In lazy mode that task binds views and calls
 * onLazyViewCreated. It then waits on activityCreated until onActivityCreated has stored its
 * bundle and notified, and only then calls onLazyActivityCreated. In eager mode each hook runs
 * directly from its own lifecycle callback. setLoading posts work through InstanceFactory that
 * adds or removes lazyView in containerView with a fade-in, so a loading view and a container must
 * both be set first.
 */
package tiny.lib.misc.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.concurrent.atomic.AtomicBoolean;

import app.init.InstanceFactory;
import app.init.layout.LayoutConstants;
import tiny.lib.misc.app.delegates.FragmentInjector;
import tiny.lib.misc.utils.BackgroundRunnable;
import tiny.lib.misc.utils.ExExecutor;

/**
 * DialogFragment with optional lazy view binding, a loading view and
 * fade animations.
 */
@SuppressLint("ValidFragment")
class ExDialogFragmentBase extends DialogFragment implements ModeMarker,
        View.OnClickListener {

    /** View to show while lazy content is loading. */
    View lazyView;
    /**
     * Read in onActivityCreated and onViewCreated to choose the eager or the background path.
     */
    boolean isLazy;
    /**
     * Set only through setMainView; setLoading adds lazyView to it and removes lazyView from it.
     */
    ViewGroup containerView;
    int realViewResId;
    /**
     * Acts as both the flag and the monitor for the handshake between onActivityCreated and the
     * lazy task; both sides synchronize on this object.
     */
    final AtomicBoolean activityCreated = new AtomicBoolean(false);
    /**
     * Stored just before the flag is set under the lock, so the waiting task sees this value once
     * its loop exits.
     */
    Bundle activityCreatedBundle;

    public ExDialogFragmentBase() {
        super();
    }

    /**
     * Arguments are attached at construction, so getArguments returns them from the first
     * lifecycle callback on.
     */
    public ExDialogFragmentBase(final Bundle args) {
        super();
        setArguments(args);
    }

    @Deprecated
    public <T extends View> T findViewByIdEx(final int id) {
        // Returns null until the fragment has a view; the unchecked cast means a wrong T fails
        // with ClassCastException at the caller's assignment.
        if (getView() != null) {
            return (T) getView().findViewById(id);
        } else {
            return null;
        }
    }

    /**
     * Builds an eased alpha animation; for example, getFadeAnimation(0f, 1f, 400) fades from
     * transparent to opaque over 400 ms.
     */
    protected Animation getFadeAnimation(final float fromAlpha,
                                         final float toAlpha, final long duration) {
        final AlphaAnimation fade = new AlphaAnimation(fromAlpha, toAlpha);
        fade.setInterpolator(new AccelerateDecelerateInterpolator());
        fade.setDuration(duration);
        return fade;
    }

    /**
     * Hook called after the Activity is created.
     */
    protected void onLazyActivityCreated(Bundle savedInstanceState) {

    }

    /**
     * Hook called after views are bound.
     */
    protected void onLazyViewCreated(View view, Bundle savedInstanceState) {

    }

    /**
     * Hook called before the views are bound.
     */
    protected void onBeforeApplyContent(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In lazy mode the hook is not called here; the bundle is handed to the background task,
        // which calls onLazyActivityCreated itself after it wakes.
        if (isLazy) {
            activityCreatedBundle = savedInstanceState;
            synchronized (activityCreated) {
                activityCreated.set(true);
                // Setting the flag before notifying covers the case where the task has not started
                // waiting yet, because the task checks the flag before it waits.
                activityCreated.notify();
            }
        } else {
            onLazyActivityCreated(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View contentView = FragmentInjector.inflateView(this, inflater, container, savedInstanceState);
        // The default view becomes the container for the loading view only on this path;
        // setMainView casts it to ViewGroup.
        if (contentView == null) {
            final View view = super.onCreateView(inflater, container, savedInstanceState);
            setMainView(view);
            return view;
        } else {
            return contentView;
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Here the hook runs after the view exists, unlike in ExDialogFragment, where it runs
        // before inflation.
        onBeforeApplyContent(savedInstanceState);
        if (isLazy) {
            // Binding and both lazy hooks run inside a task submitted to ExExecutor rather than
            // inline, so they can finish after onViewCreated has returned.
            ExExecutor.submit(new BackgroundRunnable() {
                @Override
                public void run() {
                    FragmentInjector.injectFragmentViews(ExDialogFragmentBase.this,
                            view,
                            ExDialogFragmentBase.class);
                    onLazyViewCreated(view, savedInstanceState);
                    // Wait until onActivityCreated has stored its bundle
                    synchronized (activityCreated) {
                        try {
                            // The loop guards against spurious wakeups; if onActivityCreated has
                            // already run, the flag is true and the task never waits.
                            while (!activityCreated.get()) {
                                activityCreated.wait();
                            }
                        } catch (final InterruptedException e) {
                        }
                    }
                    onLazyActivityCreated(activityCreatedBundle);
                    runAsync(new Runnable() {
                        @Override
                        public void run() {
                            if (lazyView != null) {
                                try {
                                    final ViewParent parent = lazyView
                                            .getParent();
                                    if (parent != null
                                            && parent instanceof ViewGroup) {
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // On the eager path, binding and onLazyViewCreated run inline, and
            // onLazyActivityCreated is left to onActivityCreated.
            FragmentInjector.injectFragmentViews(this, view, ExDialogFragmentBase.class);
            onLazyViewCreated(view, savedInstanceState);
        }
    }

    /**
     * Both post helpers forward to InstanceFactory and do not read any of this fragment's state.
     */
    public void post(final Runnable runnable) {
        InstanceFactory.post(runnable);
    }

    public void postDelayed(final Runnable runnable, final long delay) {
        InstanceFactory.postDelayed(runnable, delay);
    }

    /**
     * Must be called before onViewCreated, since that callback and onActivityCreated read the flag
     * to choose their path.
     */
    public void setLazy(final boolean isLazy) {
        this.isLazy = isLazy;
    }

    protected void setLoading(final boolean isLoading) {
        setLoading(isLoading, 1f);
    }

    protected void setLoading(final boolean isLoading, final float alpha) {
        // The view change is posted rather than run inline, so it takes effect later; nothing
        // happens when no loading view has been set.
        InstanceFactory.post(new Runnable() {
            @Override
            public void run() {
                if (lazyView != null) {
                    if (isLoading) {
                        // Fades from transparent up to the given alpha over 400 ms; the
                        // one-argument setLoading passes 1f, a full fade-in.
                        final Animation fadeAnimation = getFadeAnimation(0f, alpha, 400);
                        // Calls must alternate between true and false, because adding lazyView
                        // while it still has a parent throws IllegalStateException.
                        containerView.addView(lazyView,
                                LayoutConstants
                                        .defaultParams().build());
                        lazyView.setVisibility(View.VISIBLE);
                        lazyView.setAnimation(fadeAnimation);
                        fadeAnimation.startNow();
                    } else {
                        containerView.removeView(lazyView);
                    }
                }
            }
        });
    }

    public void setLoadingView(final View lazyView) {
        this.lazyView = lazyView;
    }
    public void setErrorView(final View errorView) {
    }

    /**
     * Called by onCreateView only when the injector yields no view; an argument that is not a
     * ViewGroup throws ClassCastException.
     */
    public void setMainView(final View view) {
        containerView = (ViewGroup) view;
    }

    public void setRealViewResId(final int realViewResId) {
        this.realViewResId = realViewResId;
    }

    @Override
    public void onClick(View v) {
    }

    public <T extends View> T findViewByIdEx(@Nullable View onView, int id) {
        if (onView == null) return null;
        return onView.findViewById(id);
    }
}
