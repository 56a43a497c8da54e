/*
 * List fragment base that builds its view through FragmentInjector and falls back to the stock
 * list view when the injector returns null. Once the view exists, it injects annotated views, and
 * on teardown it can send a detached-from-window event by reflection. onBeforeApplyContent runs
 * first in onCreateView, before any inflation.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import tiny.lib.misc.app.delegates.FragmentInjector;
import tiny.lib.misc.utils.Reflector;

public abstract class ExListFragment extends ListFragment {

    /**
     * Never changed in this class, so the reflective detach in onDestroyView always runs when a
     * view exists.
     */
    private boolean shouldCallDetachFromWindow = true;

    protected void onBeforeApplyContent(Bundle savedInstanceState) {

    }

    protected boolean applyBindViewAnnotations = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onBeforeApplyContent(savedInstanceState);

        View mainView = FragmentInjector.inflateView(this, inflater, container, savedInstanceState);

        // A null result from the injector means no layout was supplied, so the stock ListFragment
        // view is used.
        if (mainView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        else {
            return mainView;
        }
    }

    /**
     * Calls the super implementation and then, if the view is no longer attached to a window,
     * dispatches the detached-from-window event to it via reflection.
     */
    @Override
    public void onDestroyView() {
        // The view is taken before the super call so the detach check below works on the same view
        // that was just destroyed.
        final View view = getView();

        super.onDestroyView();

        if (shouldCallDetachFromWindow && view != null) {
            final Object attachCount = Reflector.getMethod(view.getClass(), "getWindowAttachCount", new Class[0]).invoke2(view);

            // Only an Integer result equal to 0 triggers the dispatch. Any other value, or a
            // non-Integer result, leaves the view alone.
            if (attachCount instanceof Integer && ((Integer) attachCount) == 0) {
                Reflector.getMethod(view.getClass(), "dispatchDetachedFromWindow", new Class[0]).invoke2(view);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (applyBindViewAnnotations) {
            // Passes ExListFragment.class to the injector and is skipped when a subclass clears
            // applyBindViewAnnotations.
            FragmentInjector.injectFragmentViews(this, view, ExListFragment.class);
        }
    }
}
