package tiny.lib.views.recycler.scroller.calculation.progress;

import android.view.MotionEvent;

/**
 * Adds mapping of a touch event onto the same 0 to 1 fraction.
 */
public interface TouchPositionCalculator extends PositionCalculator {

    /**
     * @param event The touch event.
     * @return A scroll position from 0 to 1, used to position the scroller.
     */
    float calculateTouchPosition(final MotionEvent event);

}
