/*
 * ExDialogFragment variant that keeps a list of view delegates for BoundViewsOwner and, each time
 * a view is built, resets every delegate and clears the inherited applyBindViewAnnotations flag
 * before the parent creates the view.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.app.delegates.Delegates.BoundViewsOwner;
import tiny.lib.misc.app.delegates.Delegates.ViewDelegate;

public abstract class ExKtDialogFragment extends ExDialogFragment implements BoundViewsOwner {
	@NotNull
	private final ArrayList<ViewDelegate<?, ?>> boundViews = new ArrayList<ViewDelegate<?, ?>>();

	@NotNull
	@Override
	public ArrayList<ViewDelegate<?, ?>> getBoundViews() {
		return boundViews;
	}

	@Nullable
	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// onCreateView can run more than once for one fragment instance, so the reset happens
		// before each new view rather than once per fragment.
		applyBindViewAnnotations = false;
		for (ViewDelegate<?, ?> it : getBoundViews()) {
			it.reset();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
