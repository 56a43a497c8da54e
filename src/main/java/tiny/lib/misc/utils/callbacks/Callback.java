package tiny.lib.misc.utils.callbacks;

/**
 * Receives one value.
 */
public interface Callback<T> {
	void call(T value);
}
