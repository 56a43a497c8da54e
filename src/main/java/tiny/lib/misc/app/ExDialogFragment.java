/*
 * Provides a dialog fragment base whose content view comes from FragmentInjector.inflateView when
 * that returns one, falling back to the DialogFragment default otherwise. Once the view exists,
 * onViewCreated passes it to FragmentInjector.injectFragmentViews unless a subclass has set
 * applyBindViewAnnotations to false. The order is onBeforeApplyContent, then inflation, then
 * binding.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import tiny.lib.misc.app.delegates.FragmentInjector;

/**
 * DialogFragment with annotation-driven view binding.
 */
public abstract class ExDialogFragment extends DialogFragment {
    /** Whether to auto-apply {@link app.init.annotations.BindView} annotations. */
    protected boolean applyBindViewAnnotations = true;

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation, so any state a subclass sets here is already in place when the
        // view is built and bound.
        onBeforeApplyContent(savedInstanceState);
        final View contentView = FragmentInjector.inflateView(this, inflater, container, savedInstanceState);
        // A null result means the injector produced no view, so the superclass result is returned
        // instead.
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
     * @see androidx.fragment.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs only after super.onViewCreated and uses the view that onCreateView
        // returned; clearing the flag before this point skips binding.
        if (applyBindViewAnnotations) {
            FragmentInjector.injectFragmentViews(this, view, ExDialogFragment.class);
        }
    }

}
