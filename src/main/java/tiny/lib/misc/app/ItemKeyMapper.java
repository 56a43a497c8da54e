package tiny.lib.misc.app;

/**
 * A source that gives each of its items an integer key and finds an item by its key.
 */
public interface ItemKeyMapper {
	int getKey(Object item);

	Object getItem(int key);
}
