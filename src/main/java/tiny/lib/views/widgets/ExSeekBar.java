/*
 * Draws a horizontal track with a filled active segment and a circular thumb, and maps touch drags
 * on it to a float value between min and max, optionally snapped to a decimal step. onSizeChanged
 * lays out trackRect from the largest thumb radius and the padding, and updateActiveBounds turns
 * the value into pointerPosition and activeRect, which onDraw reads. Touch events pass through
 * setPointerPosition into updateValue, which snaps, stores and broadcasts each change. setValue,
 * setMin, setMax and setStep take the same route with fromUser false. Subclasses hook in through
 * onInitAttributes, onBoundsChanged and onValueChanged.
 */
package tiny.lib.views.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.math.BigDecimal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tiny.lib.views.R;

/**
 * <p>
 * A seek bar view with a draggable thumb. The user can touch the thumb and drag left or right to set the value.
 * The value in this widget can be a floating point number whereas {@link android.widget.SeekBar} uses integer
 * values.
 * </p>
 * 
 * @attr R.styleable#ExSeekBar_esb_barHeight
 * @attr R.styleable#ExSeekBar_esb_activeBarHeight
 * @attr R.styleable#ExSeekBar_esb_barColor
 * @attr R.styleable#ExSeekBar_esb_activeBarColor
 * @attr R.styleable#ExSeekBar_esb_thumbColor
 * @attr R.styleable#ExSeekBar_esb_activeThumbColor
 * @attr R.styleable#ExSeekBar_esb_backThumbColor
 * @attr R.styleable#ExSeekBar_esb_backActiveThumbColor
 * @attr R.styleable#ExSeekBar_esb_thumbRadius
 * @attr R.styleable#ExSeekBar_esb_activeThumbRadius
 * @attr R.styleable#ExSeekBar_esb_backThumbRadius
 * @attr R.styleable#ExSeekBar_esb_backActiveThumbRadius
 * @attr R.styleable#ExSeekBar_esb_alignThumb
 * @attr R.styleable#ExSeekBar_esb_value
 * @attr R.styleable#ExSeekBar_esb_min
 * @attr R.styleable#ExSeekBar_esb_max
 * @attr R.styleable#ExSeekBar_esb_step
 */
public class ExSeekBar extends View
{
	/**
	 * Callback listener interface to notify about changed seek bar values.
	 */
	public interface OnChangeListener
	{
		/**
		 * Notification that the progress level has changed. Clients can use the fromUser parameter to distinguish
		 * user-initiated changes from those that occurred programmatically.
		 *
		 * @param exSeekBar The ExSeekBar whose progress has changed
		 * @param value The current value
		 * @param fromUser True if the progress change was initiated by the user.
		 */
		void onValueChanged(ExSeekBar exSeekBar, float value, boolean fromUser);


		/**
		 * Notification that the user has started a touch gesture.
		 *
		 * @param exSeekBar The ExSeekBar in which the touch gesture began
		 */
		void onStartTrackingTouch(ExSeekBar exSeekBar);


		/**
		 * Notification that the user has finished a touch gesture.
		 *
		 * @param exSeekBar The ExSeekBar in which the touch gesture ended
		 */
		void onStopTrackingTouch(ExSeekBar exSeekBar);
	}


	/**
	 * Bounds of the whole bar in view pixels, inset from each side by the largest thumb radius
	 * plus one so a thumb at either end stays inside the view; empty until onSizeChanged runs.
	 */
	protected final RectF trackRect    = new RectF();

	/**
	 * Filled part of the bar, from trackRect.left to the thumb centre, with the height of
	 * activeBarHeight centred on the track.
	 */
	private final RectF activeRect = new RectF();
	/**
	 * Current value, snapped to step when step is non-zero; setValue does not clamp it, while
	 * setMin and setMax clamp before calling setValue.
	 */
	protected       float       value;
	protected       Paint       thumbPaint;
	protected       Paint activeThumbPaint;
	protected Paint backThumbPaint;
	protected Paint backActiveThumbPaint;
	protected Paint barPaint;
	protected Paint activeBarPaint;
	/**
	 * Paints used instead of the ones above while the view is disabled; onDraw chooses between
	 * them on every draw.
	 */
	protected Paint disabledBarPaint;
	protected Paint disabledActiveBarPaint;
	protected Paint disabledThumbPaint;
	protected Paint backDisabledThumbPaint;
	private OnChangeListener onChangeListener;
	private float           max;
	private float           min;
	private int             barHeight;
	private int             activeBarHeight;
	private int             thumbRadius;
	private int             activeThumbRadius;
	private int             backThumbRadius;
	private int             backActiveThumbRadius;
	private boolean         alignThumb;
	private float           step;
	/**
	 * Thumb centre in pixels measured from trackRect.left, so 0 is the left end and
	 * trackRect.width() is the right end.
	 */
	private int             pointerPosition;
	/**
	 * Power of ten matching the decimal places of step, used by updateValue to round away float
	 * error; it is 1 for whole-number steps.
	 */
	private long            stepScale;
	/**
	 * True only between a DOWN and its UP or CANCEL; selects the active thumb radii and paints in
	 * onDraw.
	 */
	private boolean pressed;

	public ExSeekBar(@NonNull Context context)
	{
		super(context);
		// No attribute set is passed, so every size, colour, range and step comes from the
		// resource defaults or the literal fallbacks in initAttributes.
		initAttributes(context, null, 0);
	}

	public ExSeekBar(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public ExSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(@NonNull Canvas canvas)
	{
		final boolean enabled = isEnabled();

		final float trackHeight = trackRect.height();
		final float trackWidth  = trackRect.width();
		final float halfHeight  = trackHeight / 2F;

		if (trackHeight > 0F && trackWidth > 0F)
		{
			// With no active height the bar is drawn in one piece and no filled segment shows.
			if (activeBarHeight == 0)
			{
				canvas.drawRect(trackRect, enabled ? barPaint : disabledBarPaint);
			}
			else
			{
				final float activeBoundsWidth  = activeRect.width();
				final float activeBoundsHeight = activeRect.height();
				// Only the part right of the thumb gets the plain bar paint, so the active segment
				// drawn next does not overlap it and may be taller or shorter than the track.
				canvas.drawRect(
					activeRect.right, trackRect.top,
					trackRect.right, trackRect.bottom,
					enabled ? barPaint : disabledBarPaint);

				// At value min the active width is zero and the rect is skipped.
				if (activeBoundsWidth > 0F && activeBoundsHeight > 0F)
				{
					canvas.drawRect(activeRect, enabled ? activeBarPaint : disabledActiveBarPaint);
				}
			}
		}

		// Each thumb is two concentric circles with the back one drawn first, so the front circle
		// covers its centre; a radius of 0 leaves that circle out. Pressed state swaps in the
		// active radii and paints.
		if (pressed)
		{
			if (backActiveThumbRadius != 0)
			{
				// Centre x adds trackRect.left because pointerPosition is relative to the track;
				// centre y is the middle of the track.
				canvas.drawCircle(
					pointerPosition + trackRect.left,
					trackRect.top + halfHeight,
					backActiveThumbRadius,
					enabled ? backActiveThumbPaint : backDisabledThumbPaint);
			}

			if (activeThumbRadius != 0)
			{
				canvas.drawCircle(
					pointerPosition + trackRect.left,
					trackRect.top + halfHeight,
					activeThumbRadius,
					enabled ? activeThumbPaint : disabledThumbPaint);
			}
		}
		else
		{
			if (backThumbRadius != 0)
			{
				canvas.drawCircle(
					pointerPosition + trackRect.left,
					trackRect.top + halfHeight,
					backThumbRadius,
					enabled ? backThumbPaint : backDisabledThumbPaint);
			}

			if (thumbRadius != 0)
			{
				canvas.drawCircle(
					pointerPosition + trackRect.left,
					trackRect.top + halfHeight,
					thumbRadius,
					enabled ? thumbPaint : disabledThumbPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Height ignores the height spec: the largest of the four radii plus one, doubled, plus
		// vertical padding; radii 8, 12, 0 and 0 with no padding give (12 + 1) * 2 = 26.
		int   height = ((Math.max(Math.max(Math.max(
			activeThumbRadius, thumbRadius),
			backThumbRadius), backActiveThumbRadius) + 1) * 2) +
			getPaddingBottom() + getPaddingTop();
		// Width starts at the same thumb diameter and is kept only for UNSPECIFIED; EXACTLY takes
		// the spec size and AT_MOST caps it.
		int   width  = ((Math.max(Math.max(Math.max(
			activeThumbRadius, thumbRadius),
			backThumbRadius), backActiveThumbRadius) + 1) * 2) +
			getPaddingLeft() + getPaddingRight();
		final int modeW = MeasureSpec.getMode(widthMeasureSpec);
		final int wsizeW = MeasureSpec.getSize(widthMeasureSpec);

		if (modeW == MeasureSpec.EXACTLY)
		{
			width = wsizeW;
		}
		else if (modeW == MeasureSpec.AT_MOST)
		{
			width = Math.min(width, wsizeW);
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Same margin as in onMeasure, so the largest thumb fits at either end of the track.
		int offset = Math.max(Math.max(Math.max(
			activeThumbRadius, thumbRadius),
			backThumbRadius), backActiveThumbRadius) + 1;

		// The track is centred on y = offset + paddingTop with height barHeight, halved by integer
		// division; barHeight 4 and offset 13 with no padding give top 11 and bottom 15.
		trackRect.set(offset + getPaddingLeft(), offset - barHeight / 2 + getPaddingTop(), w - getPaddingRight() - offset,
			(barHeight / 2 + offset) + getPaddingTop());

		// The subclass hook runs first; updateActiveBounds then recomputes the thumb position from
		// the current value against the new width.
		onBoundsChanged();
		updateActiveBounds();
	}


	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event)
	{
		// Returning false while disabled leaves the event to other views, so no tracking starts.
		if (!isEnabled())
		{
			return false;
		}

		// Touch x is made relative to the track and clamped to its ends, so dragging past either
		// end pins the value at min or max.
		final float touchPosition = clamp(event.getX() - trackRect.left, 0F, trackRect.width());

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// setPressed updates the view's drawable state; the pressed field separately
				// records that this gesture began here.
				setPressed(true);
				// Stops a scrolling parent from taking over the drag; repeated on every MOVE.
				disallowParentIntercept();
				pressed = true;
				setPointerPosition(Math.round(touchPosition));

				notifyStartTracking();
				return true;
			case MotionEvent.ACTION_MOVE:
				disallowParentIntercept();
				setPointerPosition(Math.round(touchPosition));
				return true;
			case MotionEvent.ACTION_UP:

				// Acts only if this view saw the DOWN, so a stray UP does not report a stop
				// without a start.
				if (pressed)
				{
					pressed = false;
					setPressed(false);
					setPointerPosition(Math.round(touchPosition));

					notifyStopTracking();
				}

				return true;
			// A cancelled gesture still moves the thumb to the last touch position before the stop
			// is reported.
			case MotionEvent.ACTION_CANCEL:

				if (pressed)
				{
					pressed = false;
					setPressed(false);
					setPointerPosition(Math.round(touchPosition));

					notifyStopTracking();
				}

				return true;
			default:
				// Every other action is consumed too, so the view keeps receiving the gesture.
				return true;
		}
	}

	/**
	 * Place the thumb at the position of the (stepped) value instead of directly under the pointer.
	 */
	public void setAlignThumb(boolean alignThumb)
	{
		// Takes effect on the next touch; the thumb is not moved or redrawn here.
		this.alignThumb = alignThumb;
	}

	public float getMax()
	{
		return max;
	}

	/**
	 * Set the maximum value.
	 */
	public void setMax(float max)
	{
		this.max = max;
		// The current value is clamped into the new range and reapplied, which notifies the
		// listener with fromUser false even when the value did not change.
		setValue(clamp(value, min, this.max));
	}

	public float getMin()
	{
		return min;
	}

	/**
	 * Set the minimum value.
	 */
	public void setMin(float min)
	{
		this.min = min;
		// Mirrors setMax for the lower bound.
		setValue(clamp(value, this.min, max));
	}

	public OnChangeListener getOnChangeListener()
	{
		return onChangeListener;
	}

	/**
	 * Set a custom {@link OnChangeListener}.
	 */
	public void setOnChangeListener(OnChangeListener onChangeListener)
	{
		this.onChangeListener = onChangeListener;
	}

	public float getStep()
	{
		return step;
	}

	/**
	 * Set a discrete step.
	 * For example: to support only integer values pass step { @code = 1}. To constraint value into [-1, 0, 1] pass {
	 * @code step = 1; min = -1; max = 1;} To ignore discrete values pass { @code step = 0}.
	 */
	public void setStep(float step)
	{
		// stepScale becomes 10 raised to the decimal places of the step's shortest decimal text:
		// 0.25 has scale 2 and gives 100, 5 gives 1, and 100 strips to 1E+2 with scale -2, raised
		// to 0, so also 1. A step of 0 leaves stepScale as it was, and updateValue then skips
		// snapping.
		if (step != 0.F)
		{
			// find decimal float scale step
			stepScale = Math.round(Math.pow(10D,
				Math.max(0, new BigDecimal(Float.toString(step)).stripTrailingZeros().scale())));
		}

		// Stored before setValue so the current value is snapped to the new step.
		this.step = step;

		// put value into bounds
		setValue(value);
	}

	public float getValue()
	{
		return value;
	}

	public boolean setValue(float value)
	{
		// Programmatic path: not from the user, refreshes the thumb bounds, notifies, and skips
		// the unchanged-value check, so it always returns true.
		return updateValue(value, false, true, true, false);
	}

	/**
	 * Initialize default and predefined attributes
	 */
	private void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		// Paints are created before reading attributes, which only set their colours.
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activeBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activeThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backActiveThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		disabledBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		disabledActiveBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		disabledThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backDisabledThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Values come from the XML and the given default style; each read below falls back to a
		// library resource.
		final TypedArray array     = getContext().obtainStyledAttributes(attrs, R.styleable.ExSeekBar, defStyleAttr, 0);
		final Resources  resources = getResources();

		barHeight = array.getDimensionPixelSize(R.styleable.ExSeekBar_esb_barHeight,
			resources.getDimensionPixelSize(R.dimen.esb_default_bar_height));
		activeBarHeight =
			array.getDimensionPixelSize(R.styleable.ExSeekBar_esb_activeBarHeight,
				resources.getDimensionPixelSize(R.dimen.esb_default_active_bar_height));

		thumbRadius = array.getDimensionPixelSize(R.styleable.ExSeekBar_esb_thumbRadius,
			resources.getDimensionPixelSize(R.dimen.esb_default_thumb_radius));
		activeThumbRadius =
			array.getDimensionPixelSize(R.styleable.ExSeekBar_esb_activeThumbRadius,
				resources.getDimensionPixelSize(R.dimen.esb_default_active_thumb_radius));
		backThumbRadius =
			array.getDimensionPixelSize(R.styleable.ExSeekBar_esb_backThumbRadius,
				resources.getDimensionPixelSize(R.dimen.esb_default_back_thumb_radius));
		backActiveThumbRadius =
			array.getDimensionPixelSize(R.styleable.ExSeekBar_esb_backActiveThumbRadius,
				resources.getDimensionPixelSize(R.dimen.esb_default_back_active_thumb_radius));

		barPaint.setColor(array.getColor(R.styleable.ExSeekBar_esb_barColor,
			resources.getColor(R.color.esb_default_bar_color)));
		activeBarPaint.setColor(array.getColor(R.styleable.ExSeekBar_esb_activeBarColor,
			resources.getColor(R.color.esb_default_active_bar_color)));
		disabledBarPaint.setColor(array.getColor(R.styleable.ExSeekBar_esb_activeBarColor,
			resources.getColor(R.color.esb_default_disabled_bar_color)));
		disabledActiveBarPaint.setColor(array.getColor(R.styleable.ExSeekBar_esb_activeBarColor,
			resources.getColor(R.color.esb_default_disabled_active_bar_color)));

		thumbPaint.setColor(array.getColor(R.styleable.ExSeekBar_esb_thumbColor,
			resources.getColor(R.color.esb_default_thumb_color)));
		activeThumbPaint.setColor(array.getColor(R.styleable.ExSeekBar_esb_activeThumbColor,
			resources.getColor(R.color.esb_default_active_thumb_color)));
		disabledThumbPaint.setColor(array.getColor(R.styleable.ExSeekBar_esb_activeThumbColor,
			resources.getColor(R.color.esb_default_disabled_thumb_color)));
		backThumbPaint.setColor(array.getColor(R.styleable.ExSeekBar_esb_backThumbColor,
			resources.getColor(R.color.esb_default_back_thumb_color)));
		backActiveThumbPaint.setColor(array.getColor(R.styleable.ExSeekBar_esb_backActiveThumbColor,
			resources.getColor(R.color.esb_default_back_active_thumb_color)));
		backDisabledThumbPaint.setColor(array.getColor(R.styleable.ExSeekBar_esb_backActiveThumbColor,
			resources.getColor(R.color.esb_default_back_disabled_thumb_color)));

		alignThumb = array.getBoolean(R.styleable.ExSeekBar_esb_alignThumb,
			resources.getBoolean(R.bool.esb_default_align_thumb));

		// Range and value are assigned straight to the fields, so no listener call happens for
		// them here.
		min = array.getFloat(R.styleable.ExSeekBar_esb_min, 0F);
		max = array.getFloat(R.styleable.ExSeekBar_esb_max, 100F);
		value = array.getFloat(R.styleable.ExSeekBar_esb_value, 0F);

		// Runs after min, max and value are set because setStep snaps value through updateValue;
		// trackRect is still empty, so pointerPosition stays 0 until onSizeChanged.
		setStep(array.getFloat(R.styleable.ExSeekBar_esb_step, 0F));

		// Subclasses read their own attributes here, after all base fields are set.
		onInitAttributes(context, attrs, defStyleAttr);
		array.recycle();
	}

	private void disallowParentIntercept()
	{
		ViewParent parent = getParent();

		if (null != parent)
		{
			// Asks the ancestors not to intercept the rest of the current gesture.
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Notify OnChangeListener
	 */
	private void notifyValueChanged(boolean fromUser)
	{
		// The listener is optional; each notify method does nothing without one.
		if (null != onChangeListener)
		{
			onChangeListener.onValueChanged(this, value, fromUser);
		}
	}

	private void notifyStartTracking()
	{
		if (null != onChangeListener)
		{
			onChangeListener.onStartTrackingTouch(this);
		}
	}

	private void notifyStopTracking()
	{
		if (null != onChangeListener)
		{
			onChangeListener.onStopTrackingTouch(this);
		}
	}

	/**
	 * Turns a track-relative x into a value by linear mapping: width 200, min 0, max 10 and
	 * position 73 give 3.65.
	 */
	private void setPointerPosition(int position)
	{
		// With alignThumb the thumb jumps to the snapped value: with step 1 the 3.65 above becomes
		// 4, and updateActiveBounds moves the thumb to 80.
		if (alignThumb)
		{
			float value = ((position / trackRect.width()) * (max - min)) + min;
			updateValue(value, true, true, true, true);
		}
		else
		{
			// Otherwise the thumb and active segment follow the finger exactly, and bUpdateBounds
			// is false so snapping the value to 4 does not pull the thumb off 73.
			pointerPosition = position;
			activeRect.set(
				trackRect.left, trackRect.top + (barHeight / 2) - (activeBarHeight / 2),
				trackRect.left + pointerPosition, trackRect.bottom - (barHeight / 2) + (activeBarHeight / 2));
			float value = ((pointerPosition / trackRect.width()) * (max - min)) + min;
			// Drags validate, so a move that maps to the same value makes no listener call.
			updateValue(value, true, false, true, true);
		}
	}

	/**
	 * Every change after construction passes through here: bUpdateBounds recomputes the thumb from
	 * the value, bNotify calls the listener, and bValidate drops calls whose snapped value equals
	 * the stored one, returning false.
	 */
	protected boolean updateValue(float newValue, boolean fromUser, boolean bUpdateBounds,
								  boolean bNotify, boolean bValidate)
	{
		// Example with step 0.1 and stepScale 10: 0.37 / 0.1 rounds to 4, 4 * 0.1 * 10 rounds to
		// 4, and 4 / 10 gives 0.4 as closely as float allows. No clamping happens here.
		if (step != 0.F)
		{
			// Move to nearest step
			// Fix floating point rounding errors
			newValue = (float) Math.round(Math.round(newValue / step) * step * stepScale) / stepScale;
		}

		// The comparison uses the snapped value, so small moves within one step are ignored.
		if (bValidate && value == newValue)
		{
			return false;
		}

		// Stored before updateActiveBounds, which reads this field.
		value = newValue;

		if (bUpdateBounds)
		{
			updateActiveBounds();
		}

		// The subclass hook runs before the listener.
		onValueChanged(value);

		if (bNotify)
		{
			notifyValueChanged(fromUser);
		}

		// Redraws after each accepted change, since onDraw reads pointerPosition and activeRect.
		invalidate();
		return true;
	}

	/**
	 * Override to react on value changes.
	 */
	protected void onValueChanged(float value)
	{
	}

	/**
	 * Maps value back to pixels: value 25 in [0, 100] on a 200-pixel track gives pointerPosition
	 * 50.
	 */
	protected void updateActiveBounds()
	{
		pointerPosition = Math.round(((value - min) / (max - min)) * trackRect.width());
		// Centred on the bar but using activeBarHeight: barHeight 4 and activeBarHeight 6 give a
		// rect one pixel taller than the track at the top and at the bottom.
		activeRect.set(
			trackRect.left, trackRect.top + (barHeight / 2) - (activeBarHeight / 2),
			trackRect.left + pointerPosition, trackRect.bottom - (barHeight / 2) + (activeBarHeight / 2));
	}

	/**
	 * Override for initializing view-specific attributes
	 */
	protected void onInitAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
	}

	/**
	 * Hook called from onSizeChanged after trackRect is set and before the thumb is repositioned.
	 */
	protected void onBoundsChanged()
	{
	}

	/**
	 * Clamp value to the range [min; max]
	 */
	protected static float clamp(float value, float min, float max)
	{
		// min is checked first, so with min above max every input returns either min or max.
		if (value < min)
		{
			return min;
		}

		if (value > max)
		{
			return max;
		}

		return value;
	}
}
