/*
 * A SwitchCompat whose setChecked first asks an optional OnBeforeCheckedChangeListener, which
 * blocks the change by returning true, while setCheckedInternal sets the state directly.
 */
package tiny.lib.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class ToggleSwitch extends SwitchCompat
{
	private OnBeforeCheckedChangeListener onBeforeCheckedChangeListener;

	public ToggleSwitch(Context context)
	{
		super(context);
	}

	public ToggleSwitch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ToggleSwitch(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setChecked(boolean checked)
	{
		// Without a listener the result is false and the change goes through.
		boolean result =
			onBeforeCheckedChangeListener != null && onBeforeCheckedChangeListener
			.onBeforeCheckedChanged(this, checked);
		if (!result)
		{
			super.setChecked(checked);
		}
	}

	public void setCheckedInternal(boolean checked)
	{
		super.setChecked(checked);
	}

	public void setOnBeforeCheckedChangeListener(OnBeforeCheckedChangeListener listener)
	{
		onBeforeCheckedChangeListener = listener;
	}

	public interface OnBeforeCheckedChangeListener
	{
		boolean onBeforeCheckedChanged(ToggleSwitch toggleSwitch, boolean checked);
	}
}
