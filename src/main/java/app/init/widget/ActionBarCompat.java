package app.init.widget;

/**
 * An action bar view in a layout, found by the view injector.
 */
public interface ActionBarCompat {
	void setTitle(CharSequence title);

	void setPrimaryEnabled(boolean enabled);

	void setSecondaryEnabled(boolean enabled);
}
