// Stand-in for SuperToasts 2.0, which no registry here serves: shows its text as a Toast or, with
// a button, as a bar at the bottom of the activity whose button's click is passed on to its listener.
package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SuperActivityToast {
    private final Context context;
    private String text = "";
    private int millis = 2000;
    private String buttonText;
    private OnButtonClickListener listener;
    private Parcelable token;

    public interface OnButtonClickListener {
        void onClick(View view, Parcelable token);
    }

    private SuperActivityToast(Context context) {
        this.context = context;
    }

    /**
     * The type is ignored here: a button bar shows only when button text, a listener and an
     * Activity are present, whereas SuperToasts picks the toast kind from the type.
     */
    public static SuperActivityToast create(Context context, int type) {
        return new SuperActivityToast(context);
    }

    public SuperActivityToast setText(String text) {
        this.text = text;
        return this;
    }

    public SuperActivityToast setDuration(int millis) {
        this.millis = millis;
        return this;
    }

    /**
     * The frame is ignored here, unlike SuperToasts, where it sets the frame style the toast is
     * drawn with.
     */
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

    public void show() {
        if (buttonText == null || listener == null || !(context instanceof Activity)) {
            Toast.makeText(context, text, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            return;
        }
        FrameLayout content = ((Activity) context).findViewById(android.R.id.content);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFF323232);
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        bar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button button = new Button(context);
        button.setText(buttonText);
        button.setOnClickListener(v -> {
            content.removeView(bar);
            listener.onClick(v, token);
        });
        bar.addView(button);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(() -> content.removeView(bar), millis);
    }
}
