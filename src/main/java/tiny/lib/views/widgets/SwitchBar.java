/*
 * Combines a label and a ToggleSwitch inflated from a layout into one clickable, initially hidden
 * bar that presents itself to accessibility as a single switch. A click anywhere on the bar flips
 * the switch, and the switch's checked listener refreshes the label to the on or off text and
 * passes the change to the listener list and to one optional single listener. The label shows an
 * optional summary on a second line in a smaller text appearance. Checked and visible state
 * survive recreation through SavedState, with the switch's own state saving turned off.
 */
package tiny.lib.views.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import tiny.lib.views.R;

public class SwitchBar extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{

	/**
	 * Carries checked and visible as boxed Booleans, written and read in the same order.
	 */
	static class SavedState extends BaseSavedState
	{
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
		{
			@Override
			public SavedState createFromParcel(Parcel in)
			{
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};

		boolean checked;
		boolean visible;

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		private SavedState(Parcel in)
		{
			super(in);
			checked = (Boolean) in.readValue(SavedState.class.getClassLoader());
			visible = (Boolean) in.readValue(SavedState.class.getClassLoader());
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeValue(checked);
			dest.writeValue(visible);
		}

		@Override
		public String toString()
		{
			return "SwitchBar.SavedState{"
				   + Integer.toHexString(System.identityHashCode(this))
				   + " checked=" + checked
				   + " visible=" + visible + "}";
		}
	}


	/**
	 * @see {@link SwitchBar#addOnSwitchChangeListener}
	 */
	public interface OnSwitchChangeListener
	{
		void onSwitchChanged(SwitchCompat switchView, boolean isChecked);
	}

	private TextView       label;
	private ToggleSwitch             switchWidget;
	/**
	 * Called in insertion order on each change; addOnSwitchChangeListener rejects duplicates.
	 */
	private ArrayList<OnSwitchChangeListener> switchChangeListeners =
		new ArrayList<OnSwitchChangeListener>();
	/**
	 * Single extra listener, called after the list.
	 */
	private OnSwitchChangeListener onSwitchChangeListener;
	private String                            labelText;
	private final TextAppearanceSpan summaryAppearance;
	private       String                      summary;

	public SwitchBar(Context context)
	{
		this(context, null);
	}

	public SwitchBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SwitchBar(Context context, AttributeSet attrs, int defStyle)
	{
		this(context, attrs, defStyle, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SwitchBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		// This LinearLayout constructor exists from API 21, which TargetApi marks; the shorter
		// constructors all chain here.
		super(context, attrs, defStyle, defStyleRes);
		LayoutInflater.from(context).inflate(R.layout.switch_bar, this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchBar);
		// Margins and background colour default to 0 when unset; the margins are applied only on
		// API 17 and up.
		int marginStart = (int) a.getDimension(R.styleable.SwitchBar_switchBarMarginStart, 0);
		int marginEnd = (int) a.getDimension(R.styleable.SwitchBar_switchBarMarginEnd, 0);
		int backgroundColor = a.getColor(R.styleable.SwitchBar_switchBarBackgroundColor, 0);
		a.recycle();

		label = (TextView) findViewById(R.id.switch_text);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			// Label and switch are hidden from accessibility so the bar is announced as one
			// Switch, together with getAccessibilityClassName and onRequestSendAccessibilityEvent.
			label.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
		}

		labelText = getResources().getString(R.string.switch_off_text);
		summaryAppearance =
			new TextAppearanceSpan(getContext(), R.style.TextAppearance_Small_SwitchBar);
		updateLabel();

		MarginLayoutParams params = (MarginLayoutParams) label.getLayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			params.setMarginStart(marginStart);
		}

		switchWidget = (ToggleSwitch) findViewById(R.id.switch_widget);
		// The switch does not save its own state; onSaveInstanceState records checked in
		// SavedState instead.
		switchWidget.setSaveEnabled(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			switchWidget.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
		}

		params = (MarginLayoutParams) switchWidget.getLayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			params.setMarginEnd(marginEnd);
		}

		setBackgroundColor(backgroundColor);
		switchWidget.setBackgroundColor(backgroundColor);

		// This listener is replaced in onRestoreInstanceState.
		switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				setTextViewLabel(isChecked);
				notifyCheckedChanged(isChecked);
			}
		});

		// First entry in the list, so the label is refreshed again during every
		// notifyCheckedChanged.
		addOnSwitchChangeListener(new OnSwitchChangeListener()
		{
			@Override
			public void onSwitchChanged(SwitchCompat switchView, boolean isChecked)
			{
				setTextViewLabel(isChecked);
			}
		});

		setOnClickListener(this);

		// Default is hide
		setVisibility(View.GONE);
	}

	public boolean isBarVisible()
	{
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public CharSequence getAccessibilityClassName()
	{
		return Switch.class.getName();
	}

	public final ToggleSwitch getSwitch()
	{
		return switchWidget;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		notifyCheckedChanged(isChecked);
	}

	@Override
	public void onClick(View v)
	{
		// Goes through ToggleSwitch.setChecked, so an OnBeforeCheckedChangeListener can refuse the
		// toggle.
		setChecked(!switchWidget.isChecked());
	}

	@Override
	public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event)
	{
		// Events from the children are reported with the bar as their source; returning true lets
		// them continue upward.
		event.setSource(this);
		return true;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		SavedState ss = (SavedState) state;

		super.onRestoreInstanceState(ss.getSuperState());

		// setCheckedInternal bypasses the before-change listener, so restoring state cannot be
		// refused.
		switchWidget.setCheckedInternal(ss.checked);
		setTextViewLabel(ss.checked);

		setVisibility(ss.visible ? VISIBLE : GONE);
		// Replaces the constructor's listener: while visible, switch changes reach the listeners
		// through onCheckedChanged, with the label still updated by the first list entry; while
		// hidden, nobody is notified.
		switchWidget.setOnCheckedChangeListener(ss.visible ? this : null);

		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState()
	{

		SavedState ss = new SavedState(super.onSaveInstanceState());

		ss.checked = switchWidget.isChecked();
		ss.visible = isBarVisible();
		return ss;
	}

	public void setChecked(boolean checked)
	{
		// Updates the label first, then asks the switch, which may refuse through its
		// before-change listener.
		setTextViewLabel(checked);
		switchWidget.setChecked(checked);
	}

	public void setCheckedInternal(boolean checked)
	{
		setTextViewLabel(checked);
		// Like setChecked, but bypassing the switch's before-change listener.
		switchWidget.setCheckedInternal(checked);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		if (enabled)
		{
			// Enabling also makes the switch visible; disabling leaves its visibility as it is.
			switchWidget.setVisibility(VISIBLE);
			super.setEnabled(true);
			label.setEnabled(true);
			switchWidget.setEnabled(true);
		}
		else
		{
			super.setEnabled(false);
			label.setEnabled(false);
			switchWidget.setEnabled(false);
		}
	}

	/**
	 * Sets the listener to be called when the switch's checked state changes.
	 *
	 * @param listener The new OnSwitchChangeListener.
	 */
	public void setOnSwitchChangeListener(@Nullable OnSwitchChangeListener listener)
	{
		onSwitchChangeListener = listener;
	}

	/**
	 * Adds a listener for switch changes. This listener will be called whenever the switch changes.
	 * If the one giving as a parameter already exists in the list of listeners, throws an
	 * {@link IllegalStateException}.
	 *
	 * @param listener listener to add
	 */
	public void addOnSwitchChangeListener(OnSwitchChangeListener listener)
	{
		// contains compares with equals, so an equal listener counts as already added.
		if (switchChangeListeners.contains(listener))
		{
			throw new IllegalStateException("Cannot add twice the same OnSwitchChangeListener");
		}
		switchChangeListeners.add(listener);
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
		updateLabel();
	}

	public void setTextViewLabel(boolean isChecked)
	{
		labelText = getResources()
			.getString(isChecked ? R.string.switch_on_text : R.string.switch_off_text);
		updateLabel();
	}

	public void notifyCheckedChanged(boolean isChecked)
	{
		// The count is read once, so listeners added during dispatch are not called this round.
		final int count = switchChangeListeners.size();
		for (int n = 0; n < count; n++)
		{
			switchChangeListeners.get(n).onSwitchChanged(switchWidget, isChecked);
		}
		if (onSwitchChangeListener != null)
		{
			onSwitchChangeListener.onSwitchChanged(switchWidget, isChecked);
		}
	}

	private void updateLabel()
	{
		// Without a summary the label is just the on or off text; otherwise the summary goes on a
		// second line and only it gets the span: label On and summary Wi give On\nWi with the span
		// over characters 3 to 5.
		if (TextUtils.isEmpty(summary))
		{
			label.setText(labelText);
		}
		else
		{
			SpannableStringBuilder sb = new SpannableStringBuilder(labelText)
				.append('\n');
			int start = sb.length();
			sb.append(summary);
			sb.setSpan(summaryAppearance, start, sb.length(), 0);
			label.setText(sb);
		}
	}
}
