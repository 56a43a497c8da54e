/*
 * ExActivity variant that owns a list of view delegates for the BoundViewsOwner contract and,
 * before the parent's onCreate, resets each delegate and clears the inherited
 * applyBindViewAnnotations flag.
 */
package tiny.lib.misc.app;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import tiny.lib.misc.app.delegates.Delegates.BoundViewsOwner;
import tiny.lib.misc.app.delegates.Delegates.ViewDelegate;

public abstract class ExKtActivity extends ExActivity implements BoundViewsOwner {
	@NotNull
	private final ArrayList<ViewDelegate<?, ?>> boundViews = new ArrayList<ViewDelegate<?, ?>>();

	@NotNull
	@Override
	public ArrayList<ViewDelegate<?, ?>> getBoundViews() {
		return boundViews;
	}

	@CallSuper
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Both steps come before super.onCreate, so they are in effect while the parent creates
		// the activity.
		applyBindViewAnnotations = false;
		for (ViewDelegate<?, ?> it : getBoundViews()) {
			it.reset();
		}
		super.onCreate(savedInstanceState);
	}
}
