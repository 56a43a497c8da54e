package tiny.lib.views.recycler.scroller.calculation.progress;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tiny.lib.views.recycler.scroller.calculation.ScrollRange;

/**
 * Needs a LinearLayoutManager, at least one laid-out child and items of equal height, since the
 * first child's height stands for all items.
 */
public class LinearPositionCalculator extends BaseTouchPositionCalculator {

    //region ***Constructor***


    public LinearPositionCalculator(final ScrollRange range) {
        super(range);
    }


    //endregion


    //region ***Override Methods***


    @Override
    public float calculateScrollPosition(final RecyclerView recyclerView) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // find last completely visible item position
        final int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

        // fetch item height
        final int itemHeight = recyclerView
            .getChildViewHolder(recyclerView.getChildAt(0))
            .itemView
            .getHeight();

        // recycler view height
        final int height = recyclerView.getHeight();

        // find number of visible items
        final int numberOfVisibleItems = height / itemHeight;

        // find total number of items
        final int numberOfItems = recyclerView.getAdapter().getItemCount();

        // get number of scrollable items
        final int numberOfScrollableItems = numberOfItems - numberOfVisibleItems;

        // get number of scrolled items
        final int numberOfScrolledItems = lastCompletelyVisibleItemPosition - (numberOfItems - numberOfScrollableItems - 1);

        // If every item fits, numberOfScrollableItems is zero or negative, and the position is 0.
        if (numberOfScrollableItems <= 0) {
            return 0f;
        }
        return (float) numberOfScrolledItems / numberOfScrollableItems;
    }


    //endregion
}
