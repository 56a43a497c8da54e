package fennevio.apps.undelete.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DependViewLayout
    extends LinearLayout {
    /**
     * <p>Simple constructor to use when creating a view from code.</p>
     *
     * @param context The Context the view is running in, through which it can access the current theme,
     *                resources, etc.
     */
    public DependViewLayout(final Context context) {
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
    public DependViewLayout(
            Context context,
            AttributeSet attrs) {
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
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DependViewLayout(
            Context context,
            AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateChildVisibility();
    }

    final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateChildVisibility();
        }
    };

    @Override
    protected void onLayout(
            boolean changed,
            int l,
            int t,
            int r,
            int b) {
        super.onLayout(changed, l, t, r, b);

        // re-check the child visibility once this layout pass is done
        post(updateRunnable);
    }

    private void updateChildVisibility() {
        if(getChildCount() == 2) {
            // the second child is only shown while the first one has children
            final ViewGroup  list = (ViewGroup)getChildAt(0);
            final View       prog = getChildAt(1);

            prog.setVisibility( (list.getChildCount() > 0) ? View.VISIBLE : View.GONE );
        }
    }
}
