package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import fennevio.apps.undelete.core.ui.R;

/**
 * A RelativeLayout which supports the Checkable interface and can change it's background based on the checked state.
 */
public class CheckedRelativeLayout
    extends RelativeLayout
    implements Checkable
{
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    // Avoid allocation in composite draws
    private final Rect clipBounds = new Rect();

    private Drawable checkedBackground;

    private boolean checked = false;

    /**
     * <p>
     * Simple constructor to use when creating a view from code.
     * </p>
     *
     * @param
     *            context The Context the view is running in, through which it can access the current theme, resources, etc.
     */
    public CheckedRelativeLayout(
            final Context context) {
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
    public CheckedRelativeLayout(
            final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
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
     *            An attribute in the current theme that contains a reference to a style resource that supplies default values for the view. Can be 0 to not look for defaults.
     * @see android.view.View#View(Context, AttributeSet, int)
     */
    public CheckedRelativeLayout(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(
            final Context context,
            final AttributeSet attrs)
    {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckedRelativeLayout);

        checkedBackground = a.getDrawable(R.styleable.CheckedRelativeLayout_checkedBackground);
        a.recycle();
    }

    @Override
    protected void dispatchDraw(
            final Canvas canvas) {
        if (checked && (checkedBackground != null)) {
            canvas.getClipBounds(clipBounds);

            checkedBackground.setBounds(clipBounds);
            checkedBackground.draw(canvas);
        }

        super.dispatchDraw(canvas);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(
            final int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void setChecked(
            final boolean checked) {
        this.checked = checked;

        if (checkedBackground == null) {
            refreshDrawableState();
        } else {
            invalidate();
        }
    }

    @Override
    public void toggle() {
        checked = !checked;
    }
}
