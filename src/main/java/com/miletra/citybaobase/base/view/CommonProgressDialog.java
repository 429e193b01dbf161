/*
 * Builds, entirely in code, a title-less dialog that holds a vertical panel with a spinning
 * ProgressBar above a white message line, drawn on a translucent black rounded background. The
 * caller sets the line with setMessage and shows or dismisses the dialog like any other Dialog.
 */
package com.miletra.citybaobase.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框: a spinner with a message under it on a dark rounded panel.
 */
public class CommonProgressDialog extends Dialog {
    private TextView mMessageTV;

    public CommonProgressDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView below, as the Dialog
        // contract requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // Padding of 20 dp in pixels, e.g. 40 px at density 2; the message line gets half of it
        // above.
        int pad = (int) (20 * density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        panel.setBackground(bg);
        panel.addView(new ProgressBar(context));
        mMessageTV = new TextView(context);
        mMessageTV.setTextColor(Color.WHITE);
        mMessageTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mMessageTV.setPadding(0, pad / 2, 0, 0);
        panel.addView(mMessageTV);
        setContentView(panel);
        if (getWindow() != null) {
            // A transparent window background leaves only the rounded panel visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setMessage(String message) {
        mMessageTV.setText(message);
    }
}
