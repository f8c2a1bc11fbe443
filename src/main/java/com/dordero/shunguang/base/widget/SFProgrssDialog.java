/*
 * Builds a title-less loading dialog in code: a centered vertical layout holding a spinner and a
 * message line, created through createProgrssDialog.
 */
package com.dordero.shunguang.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner with an optional message below it.
 */
public class SFProgrssDialog extends Dialog {

    private TextView mMessageTv;

    /**
     * Private, so instances come only from createProgrssDialog; requestWindowFeature has to run
     * before setContentView.
     */
    private SFProgrssDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        mMessageTv = new TextView(context);
        layout.addView(mMessageTv);
        setContentView(layout);
    }

    public static SFProgrssDialog createProgrssDialog(Context context) {
        return new SFProgrssDialog(context);
    }

    public void setMessage(String message) {
        mMessageTv.setText(message);
        // A null or empty message hides the line so the spinner stands alone; before any call the
        // empty line is still visible.
        mMessageTv.setVisibility(message == null || message.isEmpty() ? TextView.GONE : TextView.VISIBLE);
    }
}
