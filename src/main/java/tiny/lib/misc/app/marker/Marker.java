/*
 * Interface with no members, used as a type tag.
 */
package tiny.lib.misc.app.marker;

public interface Marker {
}
