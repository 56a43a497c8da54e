// Stand-in for SuperToasts 2.0, which no registry here serves: shows its text as a Toast, and
// a button's click is passed on to its listener.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

public class SuperActivityToast {
    private final Context context;
    private String text = "";
    private int duration = Toast.LENGTH_SHORT;
    private String buttonText;
    private OnButtonClickListener listener;
    private Parcelable token;

    public interface OnButtonClickListener {
        void onClick(View view, Parcelable token);
    }

    private SuperActivityToast(Context context) {
        this.context = context;
    }

    public static SuperActivityToast create(Context context, int type) {
        return new SuperActivityToast(context);
    }

    public SuperActivityToast setText(String text) {
        this.text = text;
        return this;
    }

    public SuperActivityToast setDuration(int millis) {
        this.duration = millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        return this;
    }

    public SuperActivityToast setFrame(int frame) {
        return this;
    }

    public SuperActivityToast setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public SuperActivityToast setOnButtonClickListener(String tag, Parcelable token, OnButtonClickListener listener) {
        this.token = token;
        this.listener = listener;
        return this;
    }

    public String getText() {
        return text;
    }

    /** Taps the toast's button. */
    public void clickButton() {
        if (listener != null) {
            listener.onClick(null, token);
        }
    }

    public void show() {
        Toast.makeText(context, buttonText == null ? text : text + " (" + buttonText + ")", duration).show();
    }
}
