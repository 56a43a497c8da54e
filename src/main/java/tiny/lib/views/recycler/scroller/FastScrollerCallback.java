/*
 * Declares a marker interface that has no methods.
 */
package tiny.lib.views.recycler.scroller;

public interface FastScrollerCallback {

}
