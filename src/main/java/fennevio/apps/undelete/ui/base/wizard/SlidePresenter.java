/*
 * A FrameLayout that switches between child views by playing an out animation on the view shown
 * before and an in animation on the newly shown one. showView records the new view as current,
 * picks the normal or reversed pair, attaches the animations and sets the animating flag, which
 * makes it reject further calls. The listener shared by both in animations does the cleanup when
 * the in animation ends: it removes the previous view, makes the current view the previous one,
 * runs the caller's end action and clears the flag. The constructor loads the default animations
 * from XML attributes and makes them active; apply custom in animations through setInAnimations so
 * the listener is attached.
 */
package fennevio.apps.undelete.ui.base.wizard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import app.init.layout.LayoutConstants;

import fennevio.apps.undelete.core.ui.R.anim;
import fennevio.apps.undelete.core.ui.R.styleable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SlidePresenter extends FrameLayout {

    /**
     * Property descriptors handed to the delegates; indices 0 to 7 must stay in the order the
     * getters and setters below use.
     */
    static final KProperty[] $$delegatedProperties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SlidePresenter.class, "inAnim",
                    "getInAnim()Landroid/view/animation/Animation;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SlidePresenter.class, "inAnimReversed",
                    "getInAnimReversed()Landroid/view/animation/Animation;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SlidePresenter.class, "outAnim",
                    "getOutAnim()Landroid/view/animation/Animation;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SlidePresenter.class, "outAnimReversed",
                    "getOutAnimReversed()Landroid/view/animation/Animation;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SlidePresenter.class, "defInAnimation",
                    "getDefInAnimation()Landroid/view/animation/Animation;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SlidePresenter.class,
                    "defInAnimationReversed", "getDefInAnimationReversed()Landroid/view/animation/Animation;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SlidePresenter.class, "defOutAnimation",
                    "getDefOutAnimation()Landroid/view/animation/Animation;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(SlidePresenter.class,
                    "defOutAnimationReversed", "getDefOutAnimationReversed()Landroid/view/animation/Animation;", 0))};

    /**
     * The view that gets the out animation on the next transition and is removed from the layout
     * when that transition ends.
     */
    private View previousView;
    private View currentView;
    /**
     * True from an accepted showView call until the in animation's end callback runs; while it is
     * set, showView returns false.
     */
    private boolean animating;
    /**
     * Callback supplied to showView, run once when the in animation ends.
     */
    private Function0<Unit> endAction;
    /**
     * notNull delegates throw if read before they are written; the constructor writes all eight
     * before any read.
     */
    @NotNull
    private final ReadWriteProperty inAnimDelegate;
    @NotNull
    private final ReadWriteProperty inAnimReversedDelegate;
    @NotNull
    private final ReadWriteProperty outAnimDelegate;
    @NotNull
    private final ReadWriteProperty outAnimReversedDelegate;
    /**
     * Animations loaded once from attributes in the constructor, kept so applyDefaultAnimations
     * can restore them after custom animations were set.
     */
    private final ReadWriteProperty defInAnimDelegate;
    private final ReadWriteProperty defInAnimReversedDelegate;
    private final ReadWriteProperty defOutAnimDelegate;
    private final ReadWriteProperty defOutAnimReversedDelegate;

    // Shows the incoming view when the transition starts; removes the outgoing one and reports the end
    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(@Nullable Animation animation) {
            // Runs only for in animations, so the outgoing view stays attached while its out
            // animation plays and is removed afterwards.
            View view = previousView;
            if (view != null) {
                removeView(view);
            }
            // Example: after A is shown, A becomes previous; showing B then animates A out and
            // removes A when B's animation ends.
            previousView = currentView;
            // The end action runs before animating is cleared, so a showView call made from inside
            // it returns false.
            endAction.invoke();
            animating = false;
        }

        @Override
        public void onAnimationStart(@Nullable Animation animation) {
            View view = currentView;
            if (view != null) {
                // 0 is View.VISIBLE.
                view.setVisibility(0);
            }
        }

        @Override
        public void onAnimationRepeat(@Nullable Animation animation) {}
    };

    /**
     * Only stores the animation; unlike setInAnimations it attaches no listener, and without that
     * listener animating is never cleared.
     */
    public final void setInAnim(@NotNull Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "<set-?>");
        this.inAnimDelegate.setValue(this, $$delegatedProperties[0], animation);
    }

    @NotNull
    public final Animation getInAnim() {
        return (Animation) this.inAnimDelegate.getValue(this, $$delegatedProperties[0]);
    }

    public final void setInAnimReversed(@NotNull Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "<set-?>");
        this.inAnimReversedDelegate.setValue(this, $$delegatedProperties[1], animation);
    }

    @NotNull
    public final Animation getInAnimReversed() {
        return (Animation) this.inAnimReversedDelegate.getValue(this, $$delegatedProperties[1]);
    }

    public final void setOutAnim(@NotNull Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "<set-?>");
        this.outAnimDelegate.setValue(this, $$delegatedProperties[2], animation);
    }

    @NotNull
    public final Animation getOutAnim() {
        return (Animation) this.outAnimDelegate.getValue(this, $$delegatedProperties[2]);
    }

    public final void setOutAnimReversed(@NotNull Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "<set-?>");
        this.outAnimReversedDelegate.setValue(this, $$delegatedProperties[3], animation);
    }

    @NotNull
    public final Animation getOutAnimReversed() {
        return (Animation) this.outAnimReversedDelegate.getValue(this, $$delegatedProperties[3]);
    }

    private final void setDefInAnimation(Animation animation) {
        this.defInAnimDelegate.setValue(this, $$delegatedProperties[4], animation);
    }

    private final void setDefInAnimationReversed(Animation animation) {
        this.defInAnimReversedDelegate.setValue(this, $$delegatedProperties[5], animation);
    }

    private final void setDefOutAnimation(Animation animation) {
        this.defOutAnimDelegate.setValue(this, $$delegatedProperties[6], animation);
    }

    private final void setDefOutAnimationReversed(Animation animation) {
        this.defOutAnimReversedDelegate.setValue(this, $$delegatedProperties[7], animation);
    }

    private final Animation getDefInAnimation() {
        return (Animation) this.defInAnimDelegate.getValue(this, $$delegatedProperties[4]);
    }

    private final Animation getDefInAnimationReversed() {
        return (Animation) this.defInAnimReversedDelegate.getValue(this, $$delegatedProperties[5]);
    }

    private final Animation getDefOutAnimation() {
        return (Animation) this.defOutAnimDelegate.getValue(this, $$delegatedProperties[6]);
    }

    private final Animation getDefOutAnimationReversed() {
        return (Animation) this.defOutAnimReversedDelegate.getValue(this, $$delegatedProperties[7]);
    }

    // Children start hidden; they become visible when their transition starts
    @Override
    public void addView(@NotNull View view, int index, @NotNull ViewGroup.LayoutParams layoutParams) {
        Intrinsics.checkNotNullParameter(view, "child");
        Intrinsics.checkNotNullParameter(layoutParams, "params");
        // Hiding the view before it is attached keeps it from being drawn for a frame before its
        // animation starts.
        view.setVisibility(INVISIBLE);
        super.addView(view, index, layoutParams);
    }

    public SlidePresenter(@NotNull Context context, @NotNull AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        // The end action starts as the no-op, so the listener can call it even before a caller has
        // supplied one.
        this.currentView = null;
        this.animating = false;
        this.inAnimDelegate = Delegates.INSTANCE.notNull();
        this.inAnimReversedDelegate = Delegates.INSTANCE.notNull();
        this.outAnimDelegate = Delegates.INSTANCE.notNull();
        this.outAnimReversedDelegate = Delegates.INSTANCE.notNull();
        this.defInAnimDelegate = Delegates.INSTANCE.notNull();
        this.defInAnimReversedDelegate = Delegates.INSTANCE.notNull();
        this.defOutAnimDelegate = Delegates.INSTANCE.notNull();
        this.defOutAnimReversedDelegate = Delegates.INSTANCE.notNull();
        this.endAction = SlidePresenter$DefaultEnd.INSTANCE;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, styleable.SlidePresenter);
        Intrinsics.checkNotNullExpressionValue(obtainStyledAttributes, "context.obtainStyledAttr…styleable.SlidePresenter)");
        // Each attribute falls back to a built-in slide resource; with no inAnimation attribute,
        // for example, the normal in animation is slide_from_right.
        int resourceId = obtainStyledAttributes != null ? obtainStyledAttributes
                .getResourceId(styleable.SlidePresenter_inAnimation, anim.slide_from_right) : anim.slide_from_right;
        int resourceId2 =
                obtainStyledAttributes != null ? obtainStyledAttributes.getResourceId(styleable.SlidePresenter_inAnimationReversed,
                        anim.slide_from_left) : anim.slide_from_left;
        int resourceId3 =
                obtainStyledAttributes != null ? obtainStyledAttributes.getResourceId(styleable.SlidePresenter_outAnimation,
                        anim.slide_to_left) : anim.slide_to_left;
        int resourceId4 =
                obtainStyledAttributes != null ? obtainStyledAttributes.getResourceId(styleable.SlidePresenter_outAnimationReversed,
                        anim.slide_to_right) : anim.slide_to_right;
        Context context2 = getContext();
        Intrinsics.checkNotNull(context2);
        // Each loadAnimation call builds a new Animation, so the four defaults never share start
        // time or listener state.
        Animation loadAnimation = AnimationUtils.loadAnimation(context2, resourceId);
        Intrinsics.checkNotNull(loadAnimation);
        setDefInAnimation(loadAnimation);
        Context context3 = getContext();
        Intrinsics.checkNotNull(context3);
        Animation loadAnimation2 = AnimationUtils.loadAnimation(context3, resourceId2);
        Intrinsics.checkNotNull(loadAnimation2);
        setDefInAnimationReversed(loadAnimation2);
        Context context4 = getContext();
        Intrinsics.checkNotNull(context4);
        Animation loadAnimation3 = AnimationUtils.loadAnimation(context4, resourceId3);
        Intrinsics.checkNotNull(loadAnimation3);
        setDefOutAnimation(loadAnimation3);
        Context context5 = getContext();
        Intrinsics.checkNotNull(context5);
        Animation loadAnimation4 = AnimationUtils.loadAnimation(context5, resourceId4);
        Intrinsics.checkNotNull(loadAnimation4);
        setDefOutAnimationReversed(loadAnimation4);
        // Makes the defaults active; going through setInAnimations attaches the end listener to
        // both in animations.
        setInAnimations(getDefInAnimation(), getDefInAnimationReversed());
        setOutAnimations(getDefOutAnimation(), getDefOutAnimationReversed());
        if (obtainStyledAttributes != null) {
            // Returns the TypedArray to the framework once all four resource IDs have been read.
            obtainStyledAttributes.recycle();
        }
    }

    /**
     * Both in animations share one listener, so cleanup happens whichever direction is played.
     * Call this rather than setInAnim so the listener is attached.
     */
    public final void setInAnimations(@NotNull Animation animation, @NotNull Animation animation2) {
        Intrinsics.checkNotNullParameter(animation, "normal");
        Intrinsics.checkNotNullParameter(animation2, "reverse");
        setInAnim(animation);
        setInAnimReversed(animation2);
        getInAnim().setAnimationListener(this.animationListener);
        getInAnimReversed().setAnimationListener(this.animationListener);
    }

    /**
     * Out animations carry no listener; the end of a transition is tracked only through the in
     * animation.
     */
    public final void setOutAnimations(@NotNull Animation animation, @NotNull Animation animation2) {
        Intrinsics.checkNotNullParameter(animation, "normal");
        Intrinsics.checkNotNullParameter(animation2, "reverse");
        setOutAnim(animation);
        setOutAnimReversed(animation2);
    }

    /**
     * Restores the pairs loaded in the constructor, and reattaches the listener to the in pair.
     */
    public final void applyDefaultAnimations() {
        setInAnimations(getDefInAnimation(), getDefInAnimationReversed());
        setOutAnimations(getDefOutAnimation(), getDefOutAnimationReversed());
    }

    public static /* synthetic */ boolean showView$default(SlidePresenter slidePresenter, View view, Function0 function0, boolean z,
            FrameLayout.LayoutParams layoutParams, int i, Object obj) {
        // Bits in i mark omitted arguments: 2 for end, 4 for reverse, 8 for params. For example, i
        // = 6 gives the no-op end and reverse = false and keeps the params passed in. A non-null
        // obj throws.
        if (obj == null) {
            if ((i & 2) != 0) {
                function0 = SlidePresenter$DefaultView.INSTANCE;
            }
            if ((i & 4) != 0) {
                z = false;
            }
            if ((i & 8) != 0) {
                layoutParams = null;
            }
            return slidePresenter.showView(view, function0, z, layoutParams);
        }
        throw new UnsupportedOperationException(
                "Super calls with default arguments not supported in this target, function: showView");
    }

    /**
     * Returns true when a transition was started and false, changing nothing, while one is still
     * running. The reverse flag z selects the reversed pair.
     */
    public final boolean showView(@NotNull View view, @NotNull Function0<Unit> function0, boolean z,
            @Nullable FrameLayout.LayoutParams layoutParams) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(function0, "end");
        if (!this.animating) {
            this.animating = true;
            Animation inAnimReversed = z ? getInAnimReversed() : getInAnim();
            Animation outAnimReversed = z ? getOutAnimReversed() : getOutAnim();
            this.endAction = function0;
            this.currentView = view;
            // Resetting clears state left from an earlier run, since the same Animation objects
            // are reused for every transition.
            outAnimReversed.reset();
            inAnimReversed.reset();
            // A view that is not yet a child is added with, in order of preference, the given
            // params, the view's own params, or params that fill both dimensions.
            if (!Intrinsics.areEqual(view.getParent(), this)) {
                ViewGroup.LayoutParams layoutParams2 = layoutParams;
                if (layoutParams2 == null) {
                    layoutParams2 = view.getLayoutParams();
                }
                if (layoutParams2 == null) {
                    layoutParams2 = LayoutConstants.combine(LayoutConstants.FILL, LayoutConstants.FILL).build();
                    Intrinsics.checkNotNullExpressionValue(layoutParams2, "LPH.frameMP().get()");
                }
                addView(view, layoutParams2);
            } else {
                // An existing child is hidden (4 is INVISIBLE) so it reappears only through its in
                // animation.
                view.setVisibility(4);
            }
            // A start time of -1 means each animation begins on the first frame drawn after it is
            // attached.
            inAnimReversed.setStartTime(-1);
            outAnimReversed.setStartTime(-1);
            // Showing the view that is already shown clears previous, so it gets no out animation
            // and the end callback does not remove it.
            if (Intrinsics.areEqual(this.previousView, this.currentView)) {
                this.previousView = null;
            } else {
                View view2 = this.previousView;
                if (view2 != null) {
                    view2.setAnimation(outAnimReversed);
                }
            }
            View view3 = this.currentView;
            if (view3 != null) {
                view3.setAnimation(inAnimReversed);
            }
            View view4 = this.currentView;
            if (view4 != null) {
                // Made visible right away; the start callback sets visibility again when the
                // animation begins.
                view4.setVisibility(0);
            }
            return true;
        }
        return false;
    }

    public static /* synthetic */ void showCurrentViewIfNotShown$default(SlidePresenter slidePresenter, boolean z,
            int i, Object obj) {
        // Bit 1 in i marks an omitted reverse flag, which then defaults to false. A non-null obj
        // throws.
        if (obj == null) {
            if ((i & 1) != 0) {
                z = false;
            }
            slidePresenter.showCurrentViewIfNotShown(z);
            return;
        }
        throw new UnsupportedOperationException(
                "Super calls with default arguments not supported in this target, function: showCurrentViewIfNotShown");
    }

    /**
     * Looks only at the child at index 0 and animates it in only if it is not VISIBLE, for example
     * when it is still hidden after being added. With no children, the not-null check throws.
     */
    public final void showCurrentViewIfNotShown(boolean z) {
        View childAt = getChildAt(0);
        Intrinsics.checkNotNullExpressionValue(childAt, "getChildAt(0)");
        if (childAt.getVisibility() != 0) {
            View childAt2 = getChildAt(0);
            Intrinsics.checkNotNull(childAt2);
            showView(childAt2, SlidePresenter$ShowIfHidden.INSTANCE, z, null);
        }
    }

    public static /* synthetic */ void showCurrentView$default(SlidePresenter slidePresenter, boolean z, int i, Object obj) {
        // Bit 1 in i marks an omitted reverse flag, which then defaults to false. A non-null obj
        // throws.
        if (obj == null) {
            if ((i & 1) != 0) {
                z = false;
            }
            slidePresenter.showCurrentView(z);
            return;
        }
        throw new UnsupportedOperationException(
                "Super calls with default arguments not supported in this target, function: showCurrentView");
    }

    /**
     * Replays the in animation on the child at index 0 even if it is already visible. The result
     * of showView is dropped, so the call does nothing silently while a transition runs.
     */
    public final void showCurrentView(boolean z) {
        View childAt = getChildAt(0);
        Intrinsics.checkNotNull(childAt);
        showView(childAt, SlidePresenter$ShowCurrent.INSTANCE, z, null);
    }

    /**
     * Lets callers check whether a showView call would be rejected before making it.
     */
    public final boolean isAnimating() {
        return this.animating;
    }
}
