/*
 * Turns a fraction into a position clamped to a range.
 */
package tiny.lib.views.recycler.scroller.calculation.position;

import tiny.lib.views.recycler.scroller.calculation.ScrollRange;

public class RangeMapper {

    //region ***Field***


    private final ScrollRange range;


    //endregion


    //region ***Constructor***


    public RangeMapper(final ScrollRange range) {
        this.range = range;
    }


    //endregion


    //region ***Public Methods***


    public float toPosition(final float percentage) {
        // The fraction scales end rather than the span from start to end; with start 10 and end
        // 200, 0.5 gives 100, 0.01 gives 10 and 1.2 gives 200.
        return Math.max(
            range.getStart(),
            Math.min(percentage * range.getEnd(), range.getEnd())
        );
    }


    //endregion

}
