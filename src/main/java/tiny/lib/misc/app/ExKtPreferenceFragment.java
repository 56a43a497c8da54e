/*
 * Preference fragment that keeps the list of view delegates it exposes through getBoundViews. Each
 * time its view is created, it switches off the inherited applyBindViewAnnotations flag and resets
 * every delegate before handing creation to the parent. This lets delegates bound during an
 * earlier view start fresh.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.app.delegates.Delegates;

public abstract class ExKtPreferenceFragment extends ExPreferenceFragment implements Delegates.BoundViewsOwner {

    /**
     * Owned by this fragment and returned directly, not copied, so callers that add delegates
     * change the list that onCreateView later resets.
     */
    @NotNull
    private final ArrayList<tiny.lib.misc.app.delegates.Delegates.ViewDelegate<?, ?>> boundViews = new ArrayList<>();

    @Override
    @NotNull
    public ArrayList<tiny.lib.misc.app.delegates.Delegates.ViewDelegate<?, ?>> getBoundViews() {
        return boundViews;
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cleared before the parent runs, so whatever the parent does with this flag during view
        // creation sees false on every call, not only the first.
        applyBindViewAnnotations = false;
        for (Delegates.ViewDelegate<?, ?> viewDelegate : getBoundViews()) {
            viewDelegate.reset();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
