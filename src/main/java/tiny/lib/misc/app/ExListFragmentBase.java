/*
 * List fragment base that can run view injection and its "lazy" callbacks on a background
 * executor. onViewCreated and onActivityCreated are joined through a shared flag that is also used
 * as a lock, so onLazyActivityCreated always follows onLazyViewCreated. In non-lazy mode both
 * hooks run directly on the calling thread. It also fades an assigned loading view in and out on
 * InstanceFactory's posted runnables. When the view is torn down, it can send a
 * detached-from-window event by reflection.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import java.util.concurrent.atomic.AtomicBoolean;

import app.init.InstanceFactory;
import tiny.lib.misc.app.delegates.FragmentInjector;
import tiny.lib.misc.utils.BackgroundRunnable;
import tiny.lib.misc.utils.ExExecutor;
import tiny.lib.misc.utils.Reflector;

public abstract class ExListFragmentBase extends ListFragment implements ModeMarker, View.OnClickListener {

    /**
     * Serves as both the flag and the monitor between onActivityCreated and the background task.
     * It is set to true and never cleared here, so any later wait returns at once.
     */
    final AtomicBoolean activityCreated = new AtomicBoolean(false);

    private boolean shouldCallDetachFromWindow = true;

    /**
     * Written before the flag is set under the lock, so the background task reads it only after
     * seeing the flag become true.
     */
    Bundle activityCreatedBundle;

    ViewGroup containerView;
    /**
     * Must be set through setLazy before onViewCreated and onActivityCreated run, since both
     * branch on it.
     */
    boolean isLazy;
    /**
     * The loading view that setLoading fades. It stays null until setLoadingView is called.
     */
    View lazyView;
    int realViewResId;

    @Deprecated
    public <T extends View> T findViewByIdEx(int id) {
        if (getView() != null) {
            return (T) getView().findViewById(id);
        }

        return null;
    }

    /**
     * Filling both before and after holds the view at startAlpha until the animation starts and at
     * endAlpha once it ends.
     */
    protected Animation getFadeAnimation(float startAlpha, float endAlpha, long duration) {
        final AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(duration);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setFillBefore(true);
        return animation;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In lazy mode the bundle is handed to the background task from onViewCreated instead of
        // being delivered here. notify wakes that task if it is already waiting.
        if (isLazy) {
            activityCreatedBundle = savedInstanceState;

            synchronized (activityCreated) {
                activityCreated.set(true);
                activityCreated.notify();
            }
        }
        else {
            onLazyActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onClick(View v) {

    }

    protected void onLazyActivityCreated(Bundle savedInstanceState) {

    }

    protected void onLazyViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = FragmentInjector.inflateView(this, inflater, container, savedInstanceState);

        // Only the stock-view fallback is recorded through setMainView. An injector-built view is
        // returned without being stored.
        if (mainView == null) {
            mainView = super.onCreateView(inflater, container, savedInstanceState);
            setMainView(mainView);
        }

        return mainView;
    }

    /**
     * Calls the super implementation and then, if the view is no longer attached to a window,
     * dispatches the detached-from-window event to it via reflection.
     */
    @Override
    public void onDestroyView() {
        final View view = getView();

        super.onDestroyView();

        if (shouldCallDetachFromWindow && view != null) {
            final Object attachCount = Reflector.getMethod(view.getClass(), "getWindowAttachCount", new Class[0]).invoke2(view);

            if (attachCount instanceof Integer && ((Integer) attachCount) == 0) {
                Reflector.getMethod(view.getClass(), "dispatchDetachedFromWindow", new Class[0]).invoke2(view);
            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onBeforeApplyContent(savedInstanceState);

        // In lazy mode, injection and both lazy hooks run on an ExExecutor thread. Subclass code
        // in onLazyViewCreated and onLazyActivityCreated must not touch views directly there.
        if (isLazy) {
            ExExecutor.submit(new BackgroundRunnable() {

                @Override
                public void run() {
                    // Passes ExFragmentBase.class to the injector, and the non-lazy branch does
                    // the same.
                    FragmentInjector.injectFragmentViews(ExListFragmentBase.this, view, ExFragmentBase.class);

                    onLazyViewCreated(view, savedInstanceState);

                    try {
                        // Wait until onActivityCreated has run, then deliver it
                        synchronized (activityCreated) {
                            // The loop re-checks the flag, which covers an onActivityCreated that
                            // ran before this wait and any wake-up that comes without the flag
                            // set.
                            while (!activityCreated.get()) {
                                activityCreated.wait();
                            }
                        }

                        onLazyActivityCreated(activityCreatedBundle);
                    }
                    catch (InterruptedException e) {
                    }
                }
            });
        }
        else {
            FragmentInjector.injectFragmentViews(this, view, ExFragmentBase.class);
            onLazyViewCreated(view, savedInstanceState);
        }
    }

    protected void onBeforeApplyContent(Bundle savedInstanceState) {

    }

    /**
     * These three helpers forward to InstanceFactory and have no tie to this fragment's lifecycle.
     */
    public void post(Runnable runnable) {
        InstanceFactory.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        InstanceFactory.postDelayed(runnable, delay);
    }

    public void removeCallback(Runnable runnable) {
        InstanceFactory.removeCallbacks(runnable);
    }

    public void setErrorView(View view) {

    }

    public void setLazy(boolean lazy) {
        this.isLazy = lazy;
    }

    protected void setLoading(boolean loading) {
        // Shortcut that fades in to full opacity, or fades out from it.
        setLoading(loading, 1.0f);
    }

    protected void setLoading(final boolean visible, final float alpha) {
        // All the work is posted, so callers on any thread end up touching the loading view inside
        // the posted runnable.
        InstanceFactory.post(new Runnable() {

            @Override
            public void run() {
                final View loadingView = lazyView;
                // Does nothing if no loading view is assigned.
                if (loadingView == null) return;
                if (visible) {
                    // Already visible means no new fade, so repeated calls to show do not restart
                    // the animation. The hide branch skips in the same way when the view is not
                    // visible.
                    if (loadingView.getVisibility() == View.VISIBLE) return;
                    final Animation animation = getFadeAnimation(0f, alpha, 400);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            lazyView.setVisibility(View.VISIBLE);
                        }
                    });
                    // Made visible before the animation starts so the fade-in is drawn.
                    lazyView.setVisibility(View.VISIBLE);
                    lazyView.startAnimation(animation);
                }
                else {
                    if (loadingView.getVisibility() != View.VISIBLE) return;
                    final Animation animation = getFadeAnimation(alpha, 0f, 400);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            lazyView.setVisibility(View.GONE);
                        }
                    });
                    // The view stays visible during the fade-out and only becomes GONE when the
                    // animation ends.
                    lazyView.startAnimation(animation);
                }
            }
        });
    }

    public void setLoadingView(View view) {
        this.lazyView = view;
    }

    public void setMainView(View mainView) {
        // Casts without a check, so a view that is not a ViewGroup throws ClassCastException.
        this.containerView = (ViewGroup) mainView;
    }

    public void setRealViewResId(int realViewResId) {
        this.realViewResId = realViewResId;
    }

    public void setShouldDispatchDetach(boolean shouldDispatchDetachedFromWindow) {
        this.shouldCallDetachFromWindow = shouldDispatchDetachedFromWindow;
    }

    public <T extends View> T findViewByIdEx(@Nullable View view, int viewId) {
        if (view == null) {
            return null;
        }

        return (T) view.findViewById(viewId);
    }

    public ExListFragmentBase() {
        super();
    }

    /**
     * Sets arguments right after construction, before the fragment is attached.
     */
    public ExListFragmentBase(Bundle args) {
        this();
        setArguments(args);
    }
}
