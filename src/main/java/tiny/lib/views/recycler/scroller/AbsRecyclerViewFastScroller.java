package tiny.lib.views.recycler.scroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import tiny.lib.views.recycler.scroller.sectionindicator.SectionIndicator;

/**
 * A fast scroller beside a RecyclerView: its handle follows touches and scrolls the list.
 */
public abstract class AbsRecyclerViewFastScroller extends FrameLayout {

    public AbsRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    public abstract SectionIndicator getSectionIndicator();

    /** The touch position along the bar, from 0 to 1. */
    public abstract float getTouchProgress(MotionEvent event);

    public abstract void scrollTo(float progress, boolean fromTouch);

    public abstract void moveHandleTo(float progress);
}
