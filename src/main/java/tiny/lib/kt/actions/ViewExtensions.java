/*
 * Lets a ViewGroup's children be walked as an Iterator or a Kotlin Sequence, and finds a view by
 * id, failing when none matches. The sequence builds a fresh iterator, starting at index 0, on
 * every iterator() call, so it can be walked more than once.
 */
package tiny.lib.kt.actions;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewExtensions {


	@NotNull
	static public final Iterator<View> iterator(@NotNull ViewGroup group) {
		Intrinsics.checkNotNullParameter(group, "$this$iterator");
		final class ChildIterator implements java.util.Iterator<View>, KMappedMarker {

			@Override
			public boolean hasNext() {
				// The child count is read on each call, so children added or removed during the
				// walk change where it stops.
				return this.index < group.getChildCount();
			}

			@Override
			@Nullable
			public View next() {
				ViewGroup parent = group;
				// next does not consult hasNext, so the index keeps advancing even past the last
				// child.
				int position = this.index++;
				return parent.getChildAt(position);
			}

			@Override
			public void remove() {
				// Read-only: children must be removed through the ViewGroup itself.
				throw new UnsupportedOperationException("Operation is not supported for read-only collection");
			}

			ChildIterator() {
			}

			private int index;
		}

		return new ChildIterator();
	}

	@NotNull
	static public final Sequence<View> asSequence(@NotNull ViewGroup $this$asSequence) {
		Intrinsics.checkNotNullParameter($this$asSequence, "$this$asSequence");
		return new Sequence<View>() {
			@Override
			@NotNull
			public Iterator<View> iterator() {
				return ViewExtensions.iterator($this$asSequence);
			}
		};
	}

	@NotNull
	static public final <T extends View> T findViewByIdEx(@NotNull View view0, int id) {
		Intrinsics.checkNotNullParameter(view0, "$this$findViewByIdEx");
		View view = view0.findViewById(id);
		Intrinsics.checkNotNullExpressionValue(view, "findViewById(id)");
		// The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses
		// the result. A missing id fails at the null check above.
		return (T)view;
	}
}
