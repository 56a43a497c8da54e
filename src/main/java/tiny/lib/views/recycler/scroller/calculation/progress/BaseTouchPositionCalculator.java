package tiny.lib.views.recycler.scroller.calculation.progress;

import android.view.MotionEvent;

import tiny.lib.views.recycler.scroller.calculation.ScrollRange;

public abstract class BaseTouchPositionCalculator implements TouchPositionCalculator {

    //region ***Field***


    private final ScrollRange range;


    //endregion


    //region ***Constructor***


    public BaseTouchPositionCalculator(final ScrollRange range) {
        this.range = range;
    }


    //endregion


    //region ***Override Methods***


    @Override
    public float calculateTouchPosition(final MotionEvent event) {
        // Y at or above start gives 0, and at or below end gives 1. Between them Y is scaled over
        // the range from start to end. Example: start 100, end 500 and Y 300 give 0.5.
        final float y = event.getY();
        if (y <= range.getStart()) {
            return 0;
        }
        else if (y >= range.getEnd()) {
            return 1;
        }

        return (y - range.getStart()) / (range.getEnd() - range.getStart());
    }


    //endregion
}
