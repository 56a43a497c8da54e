package tiny.lib.misc.app;

/**
 * Tells how many items a marker covers and where an item stands among them.
 */
public interface MarkerHandler<T> {
	int getCount(ItemMarker<T> marker);

	int getIndex(ItemMarker<T> marker, T item, int holderUid);
}
