package tiny.lib.misc.app;

import android.view.View;

/**
 * A view whose child views the injector binds as well.
 */
public interface ChildViewGroup {
	Iterable<View> getChildren();
}
