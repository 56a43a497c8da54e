/*
 * Presents a selection of source items as a collection of those items while storing only their
 * integer keys in an OrderedCollection. The source doubles as the key mapper: getKey turns an item
 * into its key and getItem turns a key back into an item, so every operation here casts the source
 * to ItemKeyMapper.
 */
package tiny.lib.misc.app;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

//Collection view over a source collection, storing items as keys
//resolved by the source (object to key)
class MappedCollection<T> extends AbstractCollection<T> implements
		OrderedSetView<T> {
	@NonNull
	private final OrderedCollection<Integer> countedSet;
	private Collection<?> source;


	public MappedCollection(Collection<?> source) {
		this.source = source;
		countedSet = new OrderedCollection<>(source);
	}

	@Override

	public boolean add(T object) {
		// Returns true even when the key was already present.
		countedSet.add(((ItemKeyMapper) source).getKey(object));
		return true;
	}

	@Override
	public void clear() {
		countedSet.clear();
	}

	@Override
	public boolean contains(@Nullable Object obj) {

		if (countedSet.isEmpty() || obj == null) {
			return false;
		}

		int index = ((ItemKeyMapper) source).getKey(obj);

		// A key of 0 is never reported as contained.
		return index != 0 && countedSet.contains(index);
	}

	@Override
	@NonNull
	public Iterator<T> iterator() {
		// With everything selected the source is iterated as is; otherwise selected keys are
		// mapped back to items, or in inverted mode the source is walked and filtered.
		if (countedSet.isAllSelected()) {
			return (Iterator<T>) source.iterator();
		}

		return new PassThroughIterator(
				!countedSet.inverted ? new MappedIterator(countedSet.iterator())
						: new FilteredIterator((Iterator<T>) source.iterator())
		);

	}

	class PassThroughIterator extends tiny.lib.misc.utils.Iterators.LazyIterator<T> {
		Iterator<T> iterator;

		public PassThroughIterator(Iterator<T> iterator) {
			this.iterator = iterator;
		}

		@Override
		protected T fetchNext() {
			return iterator.next();
		}
	}

	class MappedIterator extends tiny.lib.misc.utils.Iterators.LazyIterator<T> {

		Iterator<Integer> iterator;

		public MappedIterator(Iterator<Integer> iterator) {
			this.iterator = iterator;
		}

		@Nullable
		@Override
		protected T fetchNext() {

			// Returns null once the keys run out.
			if (!iterator.hasNext())
				return null;

			int bitmaskPosition = iterator.next();
			return (T) ((ItemKeyMapper) source).getItem(bitmaskPosition);
		}
	}

	class FilteredIterator extends tiny.lib.misc.utils.Iterators.LazyIterator<T> {

		Iterator<T> iterator;

		public FilteredIterator(Iterator<T> iterator) {
			this.iterator = iterator;
		}

		@Nullable
		@Override
		protected T fetchNext() {

			// Yields source items whose key the inner set reports as contained.
			while (iterator.hasNext()) {
				T item = iterator.next();
				int key = ((ItemKeyMapper) source).getKey(item);
				Boolean result = countedSet.contains(key);
				if (result == null || result) {
					return item;
				}
			}
			return null;
		}
	}

	@Override
	public boolean remove(Object object) {
		return countedSet.remove(((ItemKeyMapper) source).getKey(object));
	}

	@Override
	public int size() {
		return countedSet.size();
	}

	@Override
	public void setSource(Collection<?> newSource) {
		// Both are updated so key lookups here and the inner set's all-selected and inverted
		// iteration read the same source.
		source = newSource;
		countedSet.setSource(newSource);
	}
}
