/*
 * ExPreferenceActivity variant holding a list of view delegates for BoundViewsOwner; onCreate
 * resets each delegate before calling the parent.
 */
package tiny.lib.misc.app;

import android.os.Bundle;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.app.delegates.Delegates.BoundViewsOwner;
import tiny.lib.misc.app.delegates.Delegates.ViewDelegate;

public class ExKtPreferenceActivity extends ExPreferenceActivity implements BoundViewsOwner {
	@NotNull
	private final ArrayList<ViewDelegate<?, ?>> boundViews = new ArrayList<ViewDelegate<?, ?>>();

	public ExKtPreferenceActivity() {
		new ArrayList<>();
	}

	@NotNull
	@Override
	public ArrayList<ViewDelegate<?, ?>> getBoundViews() {
		return boundViews;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Unlike the other variants here, applyBindViewAnnotations is not changed, and the reset
		// still comes before super.onCreate.
		for (ViewDelegate<?, ?> it : getBoundViews()) {
			it.reset();
		}
		super.onCreate(savedInstanceState);
	}
}
