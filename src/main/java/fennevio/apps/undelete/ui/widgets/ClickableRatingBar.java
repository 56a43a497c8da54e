/*
 * Extends a Material rating bar with a Kotlin click callback and an option to forbid zero ratings.
 * When zero is disallowed, the rating is clamped to at least 1 on both reading and writing. On
 * every touch release the view runs performClick, which fires the callback only when the clamped
 * rating is at least 1.
 */
package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.ranges.RangesKt;
import kotlin.jvm.functions.Function1;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A MaterialRatingBar that defines a onClick() call and zeroRating option
 */
public final class ClickableRatingBar extends MaterialRatingBar {

    public ClickableRatingBar(@Nullable Context context) {
        super(context);
    }

    public ClickableRatingBar(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableRatingBar(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts as the shared no-op listener, so invoke never meets a null handler.
     */
    @NotNull
    private Function1<? super View,Unit> onClick = ClickableRatingBar$DefaultClickListener.INSTANCE;

    private boolean allowZeroRating = true;

    @NotNull
    @SuppressWarnings("unchecked")
    public Function1<View,Unit> getOnClick() {
        return (Function1<View, Unit>) onClick;
    }

    public void setOnClick(@NotNull Function1<? super View, Unit> onClick) {
        this.onClick = onClick;
    }

    public boolean getAllowZeroRating() {
        return allowZeroRating;
    }

    public void setAllowZeroRating(boolean allowZeroRating) {
        this.allowZeroRating = allowZeroRating;
    }

    @Override public float getRating() {
        // With zero disallowed, a stored 0 reads as 1 and 3.5 stays 3.5.
        return allowZeroRating ? super.getRating() : RangesKt.coerceAtLeast(super.getRating(), 1.0F);
    }

    @Override public void setRating(float value) {
        if(allowZeroRating) {
            super.setRating(value);
        }else{
            // With zero disallowed, setRating(0.5f) stores 1.
            super.setRating(RangesKt.coerceAtLeast(value, 1.0F));
        }
    }

    /**
     * Perform a click on this view
     */
    @Override public boolean performClick() {
        super.performClick();

        // This reads the overridden getRating, so while zero ratings are disallowed the result is
        // at least 1 and the callback always fires.
        boolean clicked = getRating() >= (float)1;

        if(clicked) {
            onClick.invoke(this);
        }

        return clicked;
    }

    @Override
    public boolean onTouchEvent(@Nullable MotionEvent event) {
        boolean handled = super.onTouchEvent(event);

        // Both a full release and a secondary-pointer release count as a click. They are handled
        // after the superclass has processed the event, so performClick sees the rating that
        // processing left, and the event is then reported as handled.
        if( (event != null && event.getActionMasked() == MotionEvent.ACTION_UP) || (event != null && event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) ) {
            performClick();
            handled = true;
        }

        return handled;
    }

}
