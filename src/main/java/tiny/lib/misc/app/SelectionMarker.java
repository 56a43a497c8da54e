/*
 * Marker interface with no members; implementing it adds only a type.
 */
package tiny.lib.misc.app;

public interface SelectionMarker
{
}
