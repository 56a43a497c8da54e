/*
 * Base Fragment that builds its view through FragmentInjector, injects views into it, and offers
 * two hooks, onLazyViewCreated and onLazyActivityCreated, that run either directly in the
 * lifecycle or, in lazy mode, inside a task submitted to ExExecutor. In lazy mode that task and
 * onActivityCreated meet on the activityCreated monitor: the task waits until the flag is set,
 * then reads the saved bundle left in activityCreatedBundle. A loading view can be faded into and
 * removed from the main container through posted runnables, and onDestroyView can force a detach
 * callback on a view that never reached a window.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.concurrent.atomic.AtomicBoolean;

import app.init.InstanceFactory;
import app.init.layout.LayoutConstants;
import tiny.lib.misc.app.delegates.FragmentInjector;
import tiny.lib.misc.utils.BackgroundRunnable;
import tiny.lib.misc.utils.ExExecutor;
import tiny.lib.misc.utils.Reflector;

@SuppressWarnings("WeakerAccess")
public class ExFragmentBase extends Fragment implements ModeMarker, View.OnClickListener {

    /**
     * Monitor and flag shared by onActivityCreated and the lazy task; once true it is never reset.
     */
    final AtomicBoolean activityCreated = new AtomicBoolean(false);
    /**
     * Root set by setMainView; setLoading adds and removes lazyView here, so it must be non-null
     * when a loading view is shown or hidden.
     */
    ViewGroup containerView;
    View lazyView;
    /**
     * Saved state handed from onActivityCreated to the lazy task.
     */
    Bundle activityCreatedBundle;
    boolean isLazy;
    /**
     * Gates the reflective detach in onDestroyView; changed through setShouldDispatchDetach.
     */
    boolean shouldCallDetachFromWindow = true;
    int realViewResId;
    
    public ExFragmentBase() {
        super();
    }

    public ExFragmentBase(Bundle arguments) {
        this();
        setArguments(arguments);
    }

	@Deprecated
	public <T extends View> T findViewByIdEx(int id) {
		return getView()!=null?(T)getView().findViewById(id):null;
	}

    protected Animation getFadeAnimation(float from, float to, long duration) {
        AlphaAnimation aa = new AlphaAnimation(from, to);
        aa.setInterpolator(new AccelerateDecelerateInterpolator());
        aa.setDuration(duration);
        return aa;
    }

    protected void onBeforeApplyContent(Bundle savedInstanceState) {

    }

    protected void onLazyViewCreated(View v, Bundle savedInstanceState) {

    }

    protected void onLazyActivityCreated(Bundle savedInstanceState) {

    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Without lazy mode the hook runs directly here; with it, the saved state is handed to the
        // waiting lazy task instead.
        if (isLazy) {
            // The bundle is stored before the AtomicBoolean turns true, so the lazy task sees this
            // bundle once it reads true, whether it takes the fast path or wakes from wait.
            activityCreatedBundle = savedInstanceState;
            synchronized (activityCreated) {
                activityCreated.set(true);
                // Setting the flag and notifying under the same monitor the task waits on means a
                // task that checks between its fast-path test and its wait cannot miss the signal.
                activityCreated.notify();
            }
        } else 
            onLazyActivityCreated(savedInstanceState);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FragmentInjector gets the first try; only a null result falls back to the Fragment
        // default, and only that fallback is recorded as the main container, where a non-ViewGroup
        // throws ClassCastException in setMainView.
        View view = FragmentInjector.inflateView(this, inflater, container, savedInstanceState);
        
        if (view == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
            setMainView(view);
        }
        
		return view;
	}
    
    @Override
	public void onDestroyView() {
    	final View view = getView();
        super.onDestroyView();
        
        // A view that was never attached to a window is detached manually
        if (shouldCallDetachFromWindow && view != null) {
            Object result = Reflector.getMethod(view.getClass(), "getWindowAttachCount", new Class[0]).invoke2(view);
            
            // Any result other than an Integer 0, including null, skips the
            // dispatchDetachedFromWindow call.
            if (result instanceof Integer && ((Integer)result).intValue()==0)
                Reflector.getMethod(view.getClass(), "dispatchDetachedFromWindow", new Class[0]).invoke2(view);
        }
	}

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This hook runs on the calling thread in both modes, before injection and before
        // onLazyViewCreated.
        onBeforeApplyContent(savedInstanceState);
        
        if (isLazy) {
            ExExecutor.submit(new BackgroundRunnable() {
                @Override
                public void run() {
                    // In lazy mode injection and onLazyViewCreated run inside this task, so they
                    // may still be running after onViewCreated has returned.
                    FragmentInjector.injectFragmentViews(ExFragmentBase.this, view, ExFragmentBase.class);
                    onLazyViewCreated(view, savedInstanceState);

                    // Wait until onActivityCreated has run
                    if (!activityCreated.get()) {
                        try {
                            synchronized (activityCreated) {
                                // The loop repeats the check after every wake-up, so a spurious
                                // wake-up cannot let the task pass early; an interrupt leaves the
                                // wait and the code goes on to onLazyActivityCreated.
                                while (!activityCreated.get())
                                    activityCreated.wait();
                            }
                        } catch (InterruptedException e) {
                        }
                    }

                    onLazyActivityCreated(activityCreatedBundle);

                    runAsync(new Runnable() {
                        @Override
                        public void run() {
                            if (lazyView !=null) {
                                try {
                                    ViewParent parentView = lazyView.getParent();

                                    if (parentView !=null && parentView instanceof ViewGroup) {
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    });
                }
            });
        } else {
            FragmentInjector.injectFragmentViews(this, view, ExFragmentBase.class);
            onLazyViewCreated(view, savedInstanceState);
        }
    }
    
    public void post(Runnable runnable) {
        InstanceFactory.post(runnable);
    }
    
    public void postDelayed(Runnable runnable, long delayMillis) {
        InstanceFactory.postDelayed(runnable, delayMillis);
    }
    
    public void setLazy(boolean isLazy) {
        this.isLazy = isLazy;
    }

	protected void setLoading(final boolean visible) {
        // Full opacity: setLoading(true) fades lazyView from alpha 0 to 1 over 400 ms.
        setLoading(visible, 1f);
    }
    
    protected void setLoading(final boolean visible, final float alpha) {
        // The change is posted through InstanceFactory, so it takes effect later and the lazyView
        // check uses the value current at that time.
        InstanceFactory.post(new Runnable() {
            @Override
            public void run() {
                if (lazyView != null) {
                    if (visible) {
                        Animation aa = getFadeAnimation(0, alpha, 400);
                        // Each show adds lazyView again, so two calls with true and no false
                        // between them add a view that already has a parent, which ViewGroup
                        // rejects with an exception.
                        containerView.addView(lazyView, LayoutConstants.defaultParams().build());
                        lazyView.setVisibility(View.VISIBLE);
                        lazyView.setAnimation(aa);
                        aa.startNow();
                    } else
                        containerView.removeView(lazyView);
                }
            }
        });
    }
    
	public void setLoadingView(View loading) {
        lazyView = loading;
    }

    public void setErrorView(View error) {
    }

	public void setMainView(View view) {
		containerView = (ViewGroup)view;
	}

    public void setRealViewResId(int realViewId) {
        this.realViewResId = realViewId;
    }

    public void setShouldDispatchDetach(boolean shouldDispatch) {
        shouldCallDetachFromWindow = shouldDispatch;
    }
    
    public <T extends View> T findViewByIdEx(@Nullable View parentView, int id) {
        return parentView !=null ?(T)parentView.findViewById(id):null;
    }

    @Override
	public void onClick(View v) {
	}
}
