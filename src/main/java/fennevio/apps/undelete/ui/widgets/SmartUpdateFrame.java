package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SmartUpdateFrame
    extends FrameLayout {
    private boolean updating;

    /**
     * Stop all layout while set; clearing it requests a new layout.
     */
    public void setUpdating(
        final boolean val) {
        updating = val;

        // start updating again, if we were previously
        if (!updating) {
            requestLayout();
        }
    }

    /**
     * <p>Simple constructor to use when creating a view from code.</p>
     *
     * @param context The Context the view is running in, through which it can access the current theme,
     *                resources, etc.
     */
    public SmartUpdateFrame(final Context context) {
        super(context);
    }

    /**
     * <p>
     * Constructor that is called when inflating a view from XML. This is called when a view is being constructed from an XML file, supplying attributes that were specified in the XML file. This version uses a default style of 0, so the only attribute values applied are those in the Context's Theme and the given AttributeSet.
     * </p>
     *
     * <p>
     * The method onFinishInflate() will be called after all children have been added.
     * </p>
     *
     * @param context
     *            The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     * @see android.view.View#View(Context, AttributeSet)
     */
    public SmartUpdateFrame(
            final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * <p>
     * Perform inflation from XML and apply a class-specific base style. This constructor of View allows subclasses to use their own base style when they are inflating. For example, a Button class's constructor would call this version of the super class constructor and supply <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows the theme's button style to modify all of the base view attributes (in particular its background) as well as the Button class's attributes.
     * </p>
     *
     * <p>
     * The method onFinishInflate() will be called after all children have been added.
     * </p>
     *
     * @param context
     *            The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     * @param defStyle
     *            The default style to apply to this view. If 0, no style will be applied (beyond what is included in the theme). This may either be an attribute resource, whose value will be retrieved from the current theme, or an explicit style resource.
     * @see android.view.View#View(Context, AttributeSet, int)
     */
    public SmartUpdateFrame(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(
            final boolean changed,
            final int left,
            final int top,
            final int right,
            final int bottom) {
        if (!updating) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void requestLayout() {
        if (!updating) {
            super.requestLayout();
        }
    }
}
