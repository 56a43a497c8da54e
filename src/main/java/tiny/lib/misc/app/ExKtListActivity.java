/*
 * ExListActivity variant holding a list of view delegates for BoundViewsOwner; onCreate resets
 * each of them and clears the inherited applyBindViewAnnotations flag before calling the parent.
 */
package tiny.lib.misc.app;

import android.os.Bundle;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.app.delegates.Delegates.BoundViewsOwner;
import tiny.lib.misc.app.delegates.Delegates.ViewDelegate;

public abstract class ExKtListActivity extends ExListActivity implements BoundViewsOwner {
	@NotNull
	private final ArrayList<ViewDelegate<?, ?>> boundViews = new ArrayList<ViewDelegate<?, ?>>();

	@NotNull
	@Override
	public ArrayList<ViewDelegate<?, ?>> getBoundViews() {
		return boundViews;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Done before super.onCreate, so the parent runs with the flag already false.
		applyBindViewAnnotations = false;
		for (ViewDelegate<?, ?> it : getBoundViews()) {
			it.reset();
		}
		super.onCreate(savedInstanceState);
	}
}
