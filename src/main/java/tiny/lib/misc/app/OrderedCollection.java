/*
 * Tracks a selection in one of three modes: explicit, where members are items marked true;
 * inverted, where every source item is a member unless marked false; and all-selected, where the
 * whole source is a member. count holds the size and InsertionOrderMap keeps the marks in
 * first-insertion order, so explicit iteration follows the order items were first added. Removing
 * from an all-selected set switches it to inverted mode.
 */
package tiny.lib.misc.app;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

class OrderedCollection<T> extends AbstractCollection<T> implements OrderedSetView<T> {

	public Collection<?> source;
	/**
	 * Public so MappedCollection can read the mode flags directly; clear resets both flags.
	 */
	public boolean inverted;
	public boolean allSelected;
	private int count;
	@NonNull
	private final InsertionOrderMap<T> orderMap = new InsertionOrderMap<>();

	public OrderedCollection(Collection<?> source) {
		this.source = source;
	}

	@Override

	public boolean add(T object) {

		// Adds only when not already a member; in inverted mode this re-marks an item that was
		// removed.
		if (!contains(object)) {
			++count;
			orderMap.put(object, true);
			return true;
		}

		return false;
	}

	@Override
	public void clear() {
		count = 0;
		orderMap.reset();
		allSelected = false;
		inverted = false;
	}

	@Override
	public boolean contains(@Nullable Object obj) {

		if (obj == null)
			return false;

		if (allSelected)
			return true;

		if (count == 0) {
			return false;
		}

		// Example: add(A), add(B) gives two true marks and count 2; remove(A) marks A false with
		// count 1, so contains(A) is false, and an unmarked C counts as a member only in inverted
		// mode.
		Boolean bit = orderMap.get((T) obj);
		return !inverted ? bit != null && bit : bit == null || bit;
	}

	@Override
	public boolean isEmpty() {
		return count == 0;
	}

	@Override
	@NonNull
	public Iterator<T> iterator() {
		if (allSelected) {
			return (Iterator<T>) source.iterator();
		}

		return !inverted ?
				new PairKeyIterator(orderMap.keys().iterator()) :
				new ContainsFilterIterator((Iterator<T>) source.iterator());

	}

	class PairKeyIterator extends tiny.lib.misc.utils.Iterators.LazyIterator<T> {

		private Iterator<Pair<T, Long>> iter;

		public PairKeyIterator(Iterator<Pair<T, Long>> iterator) {
			this.iter = iterator;
		}

		@Nullable
		@Override
		protected T fetchNext() {
			// Walks marks in insertion order and re-checks membership, so items marked false are
			// skipped.
			while (iter.hasNext()) {
				Pair<T, Long> elem = iter.next();
				if (elem != null) {
					if (OrderedCollection.this.contains(elem.first))
						return elem.first;
				}
			}
			return null;
		}

	}

	class ContainsFilterIterator extends tiny.lib.misc.utils.Iterators.LazyIterator<T> {

		Iterator<T> iterator;

		public ContainsFilterIterator(Iterator<T> iterator) {
			this.iterator = iterator;
		}

		@Nullable
		@Override
		protected T fetchNext() {

			while (iterator.hasNext()) {
				T item = iterator.next();
				Boolean result = orderMap.get(item);
				// Unmarked items and items marked true pass; only items marked false are filtered
				// out.
				if (result == null || result) {
					return item;
				}
			}
			return null;
		}
	}

	@Override
	public boolean remove(Object object) {
		if (!contains(object)) {
			return false;
		}
		--count;
		// From all-selected, removal starts inverted mode with no marks, so the put below leaves
		// only this item excluded.
		if (allSelected) {
			inverted = true;
			allSelected = false;
			orderMap.reset();
		}

		// Emptying the set returns it to explicit mode with no marks.
		if (count == 0) {
			orderMap.reset();
			inverted = false;
			return true;
		}

		return orderMap.put((T) object, false);
	}

	@Override
	public int size() {
		return count;
	}

	public boolean isAllSelected() {
		return allSelected;
	}

	@Override
	public void setSource(Collection<?> newSource) {
		source = newSource;
	}

	/**
	 * Boolean marks ordered by the id each key gets on first put; ids stay in valueIds until
	 * reset, so putting a key again keeps its original position.
	 */
	static class InsertionOrderMap<E> {
		private long counter;
		private final Comparator<Pair<E, Long>> comparator = new Comparator<Pair<E, Long>>() {
			@Override
			public int compare(@NonNull Pair<E, Long> lhs, @NonNull Pair<E, Long> rhs) {
				// Pairs with equal keys compare equal, which lets get and put find an entry by key
				// plus its stored id; otherwise order follows the ids.
				return !lhs.first.equals(rhs.first) ? (lhs.second < rhs.second ? -1 : 1) : 0;
			}
		};
		@NonNull
		private final HashMap<E, Long> valueIds = new HashMap<>();
		@NonNull
		private final TreeMap<Pair<E, Long>, Boolean> orderedEntries =
			new TreeMap<>(comparator);


		public InsertionOrderMap() {
		}

		private Long getId(E entry) {
			return valueIds.get(entry);
		}

		public boolean put(E entry, boolean value) {
			Boolean result = orderedEntries.put(new Pair<>(entry, assignId(entry)), value);
			return result != null && result;
		}

		protected Long assignId(E entry) {
			Long value = valueIds.get(entry);
			if (value == null) {
				// Ids start at 1 and grow by one for each new key.
				valueIds.put(entry, value = ++counter);
			}
			return value;
		}

		@Nullable
		public Boolean get(E entry) {
			Long id = getId(entry);
			return id != null ? orderedEntries.get(new Pair<>(entry, id)) : null;
		}

		@NonNull
		public Set<Pair<E, Long>> keys() {
			return orderedEntries.keySet();
		}

		/**
		 * Clears both maps and the counter so ids restart at 1.
		 */
		public void reset() {
			orderedEntries.clear();
			valueIds.clear();
			counter = 0;
		}
	}
}
