/*
 * Generic marker interface with no members; implementing it adds no behavior.
 */
package tiny.lib.misc.app;

public interface ItemMarker<T>
{
}
