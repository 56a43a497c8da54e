/*
 * Chooses what a BindView field is given: action bar or content view.
 */
package app.init.annotations;

public enum BindViewType {
	ExActionBar,
	ContentView
}
