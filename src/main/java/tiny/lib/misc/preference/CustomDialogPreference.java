/*
 * A dialog preference that lets outside code adjust its dialog content. When the framework binds
 * the dialog view, the superclass binds it first, and then the registered listener, if any,
 * receives this preference and the bound view.
 */
package tiny.lib.misc.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

public class CustomDialogPreference extends DialogPreference {

    public interface OnBindDialogViewListener {

        public void onDialogViewBound(Preference pref, View view);
    }

    /**
     * Holds a single listener. Setting another one replaces it, and null turns the callback off.
     */
    private OnBindDialogViewListener bindListener = null;

    public CustomDialogPreference(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBindDialogViewListener(OnBindDialogViewListener listener) {
        bindListener = listener;
    }

    @Override
    protected void onBindDialogView(@NonNull View view) {
        // The superclass runs first, so the listener sees the view after the standard dialog
        // fields are filled.
        super.onBindDialogView(view);
        if (bindListener != null) {
            bindListener.onDialogViewBound(this, view);
        }
    }
}
