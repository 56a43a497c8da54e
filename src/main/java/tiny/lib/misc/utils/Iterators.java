package tiny.lib.misc.utils;

import java.util.Iterator;

public final class Iterators {

	private Iterators() {
	}

	/**
	 * An iterator whose items come one at a time from fetchNext; null ends it, and next then
	 * gives null.
	 */
	public abstract static class LazyIterator<T> implements Iterator<T> {
		private T next;
		private boolean fetched;

		protected abstract T fetchNext();

		@Override
		public boolean hasNext() {
			if (!fetched) {
				next = fetchNext();
				fetched = true;
			}
			return next != null;
		}

		@Override
		public T next() {
			hasNext();
			fetched = false;
			return next;
		}
	}
}
