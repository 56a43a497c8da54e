/*
 * Provides a fragment base that takes its view from FragmentInjector.inflateView when that returns
 * one, and binds annotated views in onViewCreated unless applyBindViewAnnotations is false. On
 * teardown it can also force a detach dispatch. onDestroyView reads the view before calling super.
 * If the flag allows, it then uses reflection to read getWindowAttachCount and calls
 * dispatchDetachedFromWindow when the count is zero.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import tiny.lib.misc.app.delegates.FragmentInjector;
import tiny.lib.misc.utils.Reflector;

public abstract class ExFragment extends Fragment {
    /**
     * Defaults to true; setShouldDispatchDetach changes it, and onDestroyView reads it.
     */
    boolean shouldCallDetachFromWindow = true;
    protected boolean applyBindViewAnnotations = true;

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation, so any state a subclass sets here is already in place for
        // inflation and binding.
        onBeforeApplyContent(savedInstanceState);
        final View contentView = FragmentInjector.inflateView(this, inflater, container, savedInstanceState);
        if (contentView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            return contentView;
        }
    }

    /**
     * Hook called before the content view is inflated.
     */
    protected void onBeforeApplyContent(@Nullable Bundle savedInstanceState) {

    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // Read first, so the checks that follow super.onDestroyView act on this same view.
        final View view = getView();
        super.onDestroyView();
        if (shouldCallDetachFromWindow && view != null) {
            // Detach the view manually when it is no longer attached to a window
            final Object isAtt = Reflector.getMethod(view.getClass(),
                    "getWindowAttachCount", new Class[0]).invoke2(view);
            // Any result other than an Integer equal to zero, including null, skips the detach; a
            // count of zero means the view has no recorded window attachment.
            if (isAtt instanceof Integer && (Integer) isAtt == 0) {
                // Neither method is public on View, hence the lookup by name on the view's runtime
                // class.
                Reflector.getMethod(view.getClass(),
                        "dispatchDetachedFromWindow", new Class[0]).invoke2(view);
            }
        }
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (applyBindViewAnnotations) {
            FragmentInjector.injectFragmentViews(this, view, ExFragment.class);
        }
    }

    /**
     * Enables or disables the manual detach of the view in onDestroyView.
     *
     * @param shouldCallDetachFromWindow whether to dispatch the detach
     */
    public void setShouldDispatchDetach(final boolean shouldCallDetachFromWindow) {
        // Takes effect only if set before the view is destroyed, because onDestroyView reads it
        // once at that point.
        this.shouldCallDetachFromWindow = shouldCallDetachFromWindow;
    }

}
