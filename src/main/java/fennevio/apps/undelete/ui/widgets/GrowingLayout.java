/*
 * Animates the children of a vertical LinearLayout in and out by changing each child's
 * LayoutParams height. addView measures the child, sets its height to 0 and grows it to the
 * measured height. removeView shrinks the child to 0 and detaches it when the animation ends. The
 * framework ObjectAnimator is used from ICS on and nineoldandroids before that, each with its own
 * height Property and listener class. The running animator is stored as the child's tag so it can
 * be cancelled on re-add and checked before removal. An optional SmartUpdateFrame neighbour has
 * updating set while an animation starts and cleared on end or cancel.
 */
package fennevio.apps.undelete.ui.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class GrowingLayout
    extends LinearLayout {
    /**
     * Cancel a pending tag object
     *
     * @param child
     */
    private void cancelPendingTag(View child) {
        // Only a nineoldandroids animator stored as the tag is cancelled here. Any other tag, or
        // no tag, is left alone.
        final Object o = child.getTag();

        if ((o != null) && (o instanceof com.nineoldandroids.animation.ObjectAnimator)) {
            final com.nineoldandroids.animation.ObjectAnimator prev = (com.nineoldandroids.animation.ObjectAnimator) o;

            if (prev.isRunning())
                prev.cancel();
        }
    }

    /**
     * Both properties are created lazily by their getters and shared by every instance of the
     * layout.
     */
    private static Property<ViewGroup.LayoutParams, Integer> animIcsProperty;

    private static com.nineoldandroids.util.Property<ViewGroup.LayoutParams, Integer> animPreIcsProperty;

    @SuppressWarnings("Convert2Diamond")
    private static Property<ViewGroup.LayoutParams, Integer> getAnimPropertyIcs() {
        if (animIcsProperty == null) {
            // The property writes LayoutParams.height directly rather than a View property. The
            // animation therefore only takes effect through the requestLayout calls in the update
            // listener.
            animIcsProperty = new Property<ViewGroup.LayoutParams, Integer>(Integer.class, "height") {
                @Override
                public void set(@NotNull ViewGroup.LayoutParams object, @NotNull Integer value) {
                    object.height = value;
                }

                @NotNull
                @Override
                public Integer get(@SuppressWarnings("ParameterHidesMemberVariable") @NotNull ViewGroup.LayoutParams object) {
                    return (Integer) object.height;
                }
            };
        }

        return animIcsProperty;
    }

    // the same height property for the pre-ICS animator
    @SuppressWarnings({
        "Convert2Diamond", "ConstantConditions"
    })
    @NotNull
    private static com.nineoldandroids.util.Property<ViewGroup.LayoutParams, Integer> getAnimPropertyPreICS() {
        if (animPreIcsProperty == null) {
            // Mirrors the ICS property for the nineoldandroids Property type.
            animPreIcsProperty = new com.nineoldandroids.util.Property<ViewGroup.LayoutParams, Integer>(Integer.class, "height") {
                @Override
                public void set(ViewGroup.LayoutParams object, Integer value) {
                    object.height = value;
                }

                @Override
                public Integer get(ViewGroup.LayoutParams object) {
                    return (Integer) object.height;
                }
            };
        }

        return animPreIcsProperty;
    }

    /**
     * Other ViewGroup addView overloads route through this one, so children added by code or
     * inflation all grow in from zero height.
     */
    @Override
    public void addView(
            @NotNull View child,
            int index,
            @NotNull ViewGroup.LayoutParams params) {
        // pause the neighbour's layout while animating
        if (neighbourView != null)
            neighbourView.setUpdating(true);

        // Ensure this view is invisible to start with
        child.setVisibility(View.GONE);

        // if the parent is the same..
        if (child.getParent() == this) {
            // A child already in this layout is re-added at the new index. Its running grow or
            // shrink is cancelled first, and it is detached through super.removeView so no shrink
            // animation starts.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                cancelObjectAnimator(child);
            else
                cancelPendingTag(child);

            // remove it...
            super.removeView(child);
        }

        // Add the view
        super.addView(child, index, params);

        // Measure it
        final int measuredHeight = measureHeight(child);

        // Start from zero height
        child.getLayoutParams().height = 0;

        // Turn the visibilty back on, as we need to animate from 0 height -> height
        child.setVisibility(View.VISIBLE);

        // Animate
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            animateHeight(measuredHeight, child, false, null);
        else
            animateHeightPreIcs(measuredHeight, child, false, null);
    }


    /**
     * Listener for the pre-ICS path. When the animate flag is set, the animation was a shrink and
     * the view must be removed at its end. Otherwise only the end runnable is posted.
     */
    static class GrowingAnimationListener implements com.nineoldandroids.animation.Animator.AnimatorListener {

        final boolean animate;
        final View view;
        private final com.nineoldandroids.animation.ObjectAnimator animator;
        final Runnable endRunnable;
        final GrowingLayout layout;

        /**
         * The parameter order here, with the flag before the view, differs from
         * GrowingAnimatorListener's constructor. Keep the call sites matched.
         */
        GrowingAnimationListener(GrowingLayout layout, boolean animRemove, final View view, com.nineoldandroids.animation.ObjectAnimator animator, Runnable endRunnable) {
            this.layout = layout;
            this.animate = animRemove;
            this.view = view;
            this.animator = animator;
            this.endRunnable = endRunnable;
        }

        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            // A cancelled animation only releases the neighbour and does not remove the view or
            // run the end runnable.
            if (layout.neighbourView != null)
                layout.neighbourView.setUpdating(false);
        }

        @Override
        public void onAnimationEnd(@NotNull com.nineoldandroids.animation.Animator animation) {
            // either remove the view after shrinking it, or run the end callback
            if (animate)
                layout.post(new AnimationEndRemoval());
            else if (endRunnable != null)
                layout.post(endRunnable);

            if (layout.neighbourView != null)
                layout.neighbourView.setUpdating(false);
        }

        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) { }

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) { }

        /**
         * Posted rather than run inside the animator callback, so the view is detached on a later
         * turn of the message loop.
         */
        class AnimationEndRemoval implements Runnable {
            @Override
            public void run() {
                // only remove the view if it is still the latest tagged element
                Object tag = view.getTag();

                // Suppose a view is re-added while it is shrinking. addView tags it with a new
                // animator, so a removal posted for the old animator finds a different tag and
                // leaves the view in place.
                if (tag == animator) {
                    // This bypasses the overridden removeView, which would otherwise start another
                    // shrink instead of detaching.
                    layout.removeViewSuper(view);

                    // queue the final runnable
                    if (endRunnable != null)
                        layout.post(endRunnable);
                }
            }
        }
    }

    /**
     * Framework listener for ICS and later. It behaves like GrowingAnimationListener and also
     * makes the view visible when the animation starts.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static class GrowingAnimatorListener implements Animator.AnimatorListener {

        final boolean animate;
        final View view;
        private final ObjectAnimator animator;
        final Runnable endRunnable;
        final GrowingLayout layout;

        GrowingAnimatorListener(GrowingLayout layout, final View view, boolean animate, ObjectAnimator animator, Runnable endRunnable) {
            this.layout = layout;
            this.animate = animate;
            this.view = view;
            this.animator = animator;
            this.endRunnable = endRunnable;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (layout.neighbourView != null)
                layout.neighbourView.setUpdating(false);
        }

        @Override
        public void onAnimationEnd(@NotNull Animator animation) {
            // either remove the view after shrinking it, or run the end callback
            if (animate)
                layout.post(new AnimatorEndRemoval());
            else if (endRunnable != null)
                layout.post(endRunnable);

            if (layout.neighbourView != null)
                layout.neighbourView.setUpdating(false);
        }

        @Override
        public void onAnimationRepeat(Animator animation) { }

        @Override
        public void onAnimationStart(Animator animation) {
            // make sure the view is visible while it animates
            view.setVisibility(View.VISIBLE);
        }

        class AnimatorEndRemoval implements Runnable {
            @Override
            public void run() {
                // only remove the view if it is still the latest tagged element
                Object tag = view.getTag();

                if (tag == animator) {
                    // Detaches without animation, and the end runnable is posted only after the
                    // view is actually removed.
                    layout.removeViewSuper(view);

                    // queue the final runnable
                    if (endRunnable != null)
                        layout.post(endRunnable);
                }
            }
        }
    }

    @Override
    public void removeView(@NotNull View view) {
        // Only removeView(View) is animated here. Other ViewGroup removal methods are not
        // overridden in this class.
        removeViewAnimated(view, null);
    }

    /**
     * Package-visible so the listener classes can reach it. Null means there is no neighbour to
     * pause.
     */
    SmartUpdateFrame neighbourView;

    public void setNeighbourView(final SmartUpdateFrame view) {
        neighbourView = view;
    }


    private void animateHeight(int measuredHeight,
                               final View view,
                               boolean animate,
                               @Nullable Runnable endRunnable)
    {

        // The 0 to 0 range given here is replaced by setIntValues below before the animator
        // starts. The animator is stored as the tag before starting, so cancellation and the
        // removal check can find it.
        final ObjectAnimator heightAnimator = ObjectAnimator.ofInt(view.getLayoutParams(), getAnimPropertyIcs(), 0, 0);

        // Hook it up to the view
        view.setTag(heightAnimator);

        // Relayout on every animation step
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Only the LayoutParams field changed, so the child and this layout are both asked
                // to relayout on every step.
                view.requestLayout();
                requestLayout();
            }
        });

        // Config animation
        heightAnimator.setIntValues(view.getLayoutParams().height, measuredHeight);
        // The animation runs from the current LayoutParams.height to the target over 350 ms. After
        // addView the start is 0, so a child measured at 120 px grows 0 to 120. A later removal
        // then shrinks it from 120 to 0.
        heightAnimator.setDuration(350);

        // Set listeners - used to show the view at the start and clean up at the end
        heightAnimator.addListener(new GrowingAnimatorListener(this, view, animate, heightAnimator, endRunnable));

        // Start it
        heightAnimator.start();
    }

    /**
     * The child is measured as if it spanned the full display width, not this layout's width, and
     * the height it would take there is returned.
     */
    private int measureHeight(View child) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // measure at the full screen width with an unbounded height
        child.measure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        return child.getMeasuredHeight();
    }

    // removes the view directly, bypassing the animated removeView()
    private void removeViewSuper(View view) {
        // Needed because removeView is overridden to animate.
        super.removeView(view);
    }

    public GrowingLayout(Context context) {
        super(context);

        initLayout(context, null);
    }

    public GrowingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public GrowingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Called from the one- and two-argument constructors. It stacks children vertically so height
     * animations move the views below them.
     */
    private void initLayout(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void cancelObjectAnimator(View view) {
        final Object o = view.getTag();

        // Cancels only a running framework animator found in the tag.
        if ((o != null) && (o instanceof ObjectAnimator)) {
            final ObjectAnimator prev = (ObjectAnimator) o;

            if (prev.isRunning())
                prev.cancel();
        }
    }

    /**
     * A view that is not a child of this layout is ignored, and its end runnable is then never
     * posted.
     */
    public void removeViewAnimated(@NotNull final View view, @Nullable Runnable endRunnable) {
        if (view.getParent() != this)
            return;

        // pause the neighbour's layout while animating
        if (neighbourView != null)
            neighbourView.setUpdating(true);

        // Shrinks to height 0. The listener detaches the view and then posts endRunnable.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            animateHeight(0, view, true, endRunnable);
        else
            animateHeightPreIcs(0, view, true, endRunnable);
    }

    @SuppressWarnings({
        "unchecked", "ConstantConditions"
    })
    private void animateHeightPreIcs(int measuredHeight,
                                     final View view,
                                     boolean animate,
                                     @Nullable final Runnable endRunnable) {
        // Same sequence as animateHeight, but on nineoldandroids classes. The 0 to 0 range is
        // replaced before the animator starts.
        final com.nineoldandroids.animation.ObjectAnimator heightAnimator = com.nineoldandroids.animation.ObjectAnimator.ofInt(view.getLayoutParams(), getAnimPropertyPreICS(), new int[]{0, 0});

        view.setTag(heightAnimator);

        heightAnimator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                view.requestLayout();
                requestLayout();
            }
        });

        // Config animation
        heightAnimator.setIntValues(new int[]{view.getLayoutParams().height, measuredHeight});
        heightAnimator.setDuration(350L);

        // Reads the target's current height as the start value. This equals the first value passed
        // to setIntValues above.
        heightAnimator.setupStartValues();

        // Set listeners - used to clean up at the end
        heightAnimator.addListener(new GrowingAnimationListener(this, animate, view, heightAnimator, endRunnable));

        // Start it
        heightAnimator.start();
    }

}
