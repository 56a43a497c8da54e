/*
 * Exposes a weakly held context and decides whether it can still be used.
 */
package tiny.lib.kt.actions;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public interface ContextHolder<T> {

	@NotNull
	WeakReference<T> getContext();

	final class ContextHolderDefaults extends Object {
		/**
		 * Returns false when the reference is cleared or points to a finishing Activity. A
		 * Fragment must also still have an activity and be added. Any other live object, such as a
		 * Service or a plain String, counts as alive.
		 */
		static public<T> boolean isContextAlive(@NotNull ContextHolder<T> holder) {
			T context = holder.getContext().get();
			boolean alive = context != null;
			if (!(context instanceof Activity)
					|| !((Activity)context).isFinishing()) {
				if (alive) {
					alive = !(context instanceof Fragment)
							||(((Fragment) context).getActivity() != null
								&& ((Fragment) context).isAdded());
				}
				return alive;
			}
			return false;
		}
	}

}
