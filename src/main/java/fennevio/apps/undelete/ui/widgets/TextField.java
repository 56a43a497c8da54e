/*
 * Declares a RelativeLayout in which every constructor path reaches setupView, which does nothing.
 * The view therefore behaves as a plain RelativeLayout.
 */
package fennevio.apps.undelete.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TextField
    extends RelativeLayout {

    public TextField(final Context context) {
        super(context);
        setupView(context, null, 0);
    }

    public TextField(final Context context, final AttributeSet attrs) {
        // Delegates to the three-argument constructor with defStyle 0, so setupView runs once.
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Marked for API 11 and up. It passes the style to RelativeLayout and then calls setupView.
     */
    @TargetApi(11)
    public TextField(
            final Context context,
            final AttributeSet attrs,
            final int defStyle)
    {
        super(context, attrs, defStyle);

        setupView(context, attrs, defStyle);
    }

    private void setupView(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {
    }

}
