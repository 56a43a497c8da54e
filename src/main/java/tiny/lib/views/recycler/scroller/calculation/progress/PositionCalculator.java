package tiny.lib.views.recycler.scroller.calculation.progress;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Maps the scroll state of a RecyclerView to a fraction from 0 to 1.
 */
public interface PositionCalculator {

    /**
     * @param recyclerView The recycler view.
     * @return A scroll position from 0 to 1, used to position the scroller.
     */
    float calculateScrollPosition(final RecyclerView recyclerView);

}
