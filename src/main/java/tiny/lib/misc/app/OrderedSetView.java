package tiny.lib.misc.app;

import java.util.Collection;

/**
 * A selection over the items of a source collection.
 */
public interface OrderedSetView<T> extends Collection<T> {
	void setSource(Collection<?> newSource);
}
