package tiny.lib.views.recycler.scroller.calculation;

/**
 * Immutable pair of bounds, compared directly against touch Y coordinates and handle positions.
 */
public class ScrollRange {

    //region ***Field***


    private final float start;
    private final float end;


    //endregion


    //region ***Constructor***


    public ScrollRange(final float start, final float end) {
        this.start = start;
        this.end = end;
    }


    //endregion


    //region ***Public Methods***


    public float getEnd() {
        return end;
    }

    public float getStart() {
        return start;
    }


    //endregion

}
