/*
 * Turns touches on the fast scroller into list scrolling. Each event fades the section indicator
 * in on down and out on up or cancel. It then converts the touch into a progress value, scrolls
 * the list to it and moves the handle to match. Every event is consumed, so later move events keep
 * coming.
 */
package tiny.lib.views.recycler.scroller;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import tiny.lib.views.recycler.scroller.sectionindicator.SectionIndicator;

class FastScrollerTouchListener implements View.OnTouchListener {

    //region ***Field***


    private final AbsRecyclerViewFastScroller scroller;


    //endregion


    //region ***Constructor***


    public FastScrollerTouchListener(final AbsRecyclerViewFastScroller view) {
        this.scroller = view;
    }


    //endregion


    //region ***Private Methods***


    private void updateSectionIndicator(
        @Nullable final SectionIndicator sectionIndicator,
        final MotionEvent event) {
        if(sectionIndicator == null) {
            return;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                sectionIndicator.animateAlpha(1.0F);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sectionIndicator.animateAlpha(0.0F);
                break;
            default:
                break;
        }
    }


    //endregion


    //region ***Override Methods***


    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // The indicator may be null, and updateSectionIndicator then does nothing.
        updateSectionIndicator(scroller.getSectionIndicator(), event);

        final float touchPosition = scroller.getTouchProgress(event);
        scroller.scrollTo(touchPosition, true);
        scroller.moveHandleTo(touchPosition);

        // Returning true claims the gesture, so the move and up events arrive here.
        return true;
    }


    //endregion

}
