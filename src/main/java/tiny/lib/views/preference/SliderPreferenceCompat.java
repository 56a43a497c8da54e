/*
 * Holds one integer setting that the user picks in a dialog, using a seek bar and a text field
 * kept in step with each other and bounded by a minimum and maximum. The constructors read the
 * range, default value and optional prefix and suffix labels from the layout attributes. When the
 * dialog opens, its views are bound to the last accepted value. The seek bar, the typed text and
 * the reset button change only a working value. A positive close offers that value to the change
 * listener, then stores and persists it.
 */
package tiny.lib.views.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import tiny.lib.views.R;
import tiny.lib.views.util.AttributeReader;

public class SliderPreferenceCompat extends DialogPreference implements SeekBar.OnSeekBarChangeListener, View.OnKeyListener, View.OnClickListener {

    //region ***Field***


    private SeekBar seekBar;
    private EditText valueEditText;
    private String prefix;
    private String suffix;
    private int minValue;
    private int maxValue;
    private int defaultValue;
    /**
     * Value being edited while the dialog is open; it is thrown away unless a positive close
     * accepts it.
     */
    private int currentValue;
    /**
     * Last accepted value; the dialog opens showing it, and onDialogClosed resets currentValue to
     * it.
     */
    private int committedValue;


    //endregion


    //region ***Constructor***


    public SliderPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SliderPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }


    //endregion


    //region ***Private Method***


    /**
     * Reads and parses the supplied attributes
     * @param context Context to receive resources from
     * @param attrs The supplied set of attributes
     */
    private void readAttributes(final Context context, final AttributeSet attrs) throws IllegalArgumentException {
        // Both layouts must supply the view ids that onBindDialogView looks up, or findViewById
        // returns null there.
        setDialogLayoutResource(R.layout.preference_slider_dialog);
        setWidgetLayoutResource(R.layout.preference_slider_widget);
        // A nonzero resource id in the defaultValue attribute is resolved as an integer resource;
        // otherwise the attribute is read as a plain integer, falling back to 100.
        int temp = AttributeReader.getResourceId(attrs, "defaultValue", 0);
        if (temp != 0) {
            temp = context.getResources().getInteger(temp);
        }
        else {
            temp = AttributeReader.getInteger(attrs, "defaultValue", 100);
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SliderPreferenceCompat);
        if (array != null) {
            // The styled attributes take precedence, with defaults of min 1 and max 199, so the
            // seek bar then spans 198 steps.
            defaultValue = array.getInteger(R.styleable.SliderPreferenceCompat_sp_default_value, temp);
            minValue = array.getInteger(R.styleable.SliderPreferenceCompat_sp_min_value, 1);
            maxValue = array.getInteger(R.styleable.SliderPreferenceCompat_sp_max_value, 199);
            prefix = array.getString(R.styleable.SliderPreferenceCompat_sp_widget_prefix);
            suffix = array.getString(R.styleable.SliderPreferenceCompat_sp_widget_suffix);
            currentValue = defaultValue;
            committedValue = defaultValue;
            array.recycle();
        }
    }


    //endregion


    //region ***Override Methods***


    @Override
    protected void onBindDialogView(final View view) {
        super.onBindDialogView(view);
        seekBar = view.findViewById(R.id.library_seek_value);
        // Seek bar progress starts at zero, so every value is offset by minValue; with min 1 a
        // value of 50 is progress 49.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(committedValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);
        valueEditText = view.findViewById(R.id.library_edit_value);
        valueEditText.setText(Integer.toString(committedValue));
        valueEditText.setOnKeyListener(this);
        TextView textView = view.findViewById(R.id.library_widget_prefix);
        if (prefix == null) {
            textView.setVisibility(View.GONE);
        }
        else {
            textView.setText(prefix);
        }
        textView = view.findViewById(R.id.library_widget_suffix);
        if (suffix == null) {
            textView.setVisibility(View.GONE);
        }
        else {
            textView.setText(suffix);
        }
        // Reset needs seekBar and valueEditText, which are assigned above, so the listener is set
        // last.
        view.findViewById(R.id.library_btn_reset).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.library_btn_reset) {
            // Only the working value is reset; the default becomes committed only if the dialog is
            // then closed with a positive result.
            currentValue = defaultValue;
            seekBar.setProgress(currentValue - minValue);
            valueEditText.setText(Integer.toString(currentValue));
        }
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // A false return from the change listener vetoes the value, so committedValue and the
            // persisted int keep their old value.
            if (callChangeListener(currentValue)) {
                committedValue = currentValue;
                if (isPersistent())
                    persistInt(committedValue);
                notifyChanged();
            }
        }
        currentValue = committedValue;
    }

    @Override
    public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
        if (view.getId() == R.id.library_edit_value) {
            try {
                // Runs on each key event for the field; typed values are clamped to the range,
                // e.g. 250 with max 199 gives 199 and progress 198, but the text itself is left as
                // typed.
                currentValue = Integer.parseInt(valueEditText.getText().toString());
                if (currentValue < minValue) currentValue = minValue;
                if (currentValue > maxValue) currentValue = maxValue;
                seekBar.setProgress(currentValue - minValue);
            }
            catch (NumberFormatException ignored) { }
        }
        // Returning false lets the EditText still handle the key itself.
        return false;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int value, final boolean fromUser) {
        // fromUser is false for the setProgress calls made by reset and typing, so those don't
        // overwrite the text field.
        if (fromUser && valueEditText != null) {
            currentValue = value + minValue;
            valueEditText.setText(Integer.toString(currentValue));
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) { }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        // Uses the default passed in from the preference framework if there is one, otherwise the
        // attribute default; restoring reads the persisted int, falling back to that value.
        int temp = this.defaultValue;
        if (defaultValue != null) {
            temp = (Integer)defaultValue;
        }
        if (restoreValue) {
            temp = getPersistedInt(temp);
        }
        committedValue = temp;
        currentValue = temp;
    }

    @Override
    public void setDefaultValue(final Object value) {
        super.setDefaultValue(value);
        // The superclass has already stored the value before a non-Integer throws here.
        if (value == null) {
            defaultValue = 0;
        }
        else if (value instanceof Integer) {
            defaultValue = (Integer) value;
        }
        else {
            throw new ClassCastException("default value must be integer");
        }
    }


    //endregion
}
