// Stand-in for the cjt2325 camera view (customised JCameraView): no camera device. It shows the tip, a close
// button (left listener) and the album button (photoImage, right listener); a test hands in a finished recording
// with recorded(url, firstFrame).
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

/**
 * setSaveVideoPath, setFeatures, setVideoTime, setMediaQuality, setErrorLisenter, onResume and
 * onPause have empty bodies here, so no camera opens and no file is written; only recordSuccess,
 * through recorded, ever reaches the JCameraListener, and captureSuccess is never called.
 */
public class JCameraView extends FrameLayout {
    public static final int MEDIA_QUALITY_MIDDLE = 16 * 100000;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;

    private final TextView tip;
    private final ImageView photo;
    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(context);
        close.setText("\u00d7");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                leftClickListener.onClick();
            }
        });
        // Both corner buttons are 64 dp square; at density 2.0 that is 128 px.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        addView(close, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.LEFT));
        photo = new ImageView(context);
        photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rightClickListener.onClick();
            }
        });
        addView(photo, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public ImageView photoImage() {
        return photo;
    }

    public void setSaveVideoPath(String path) {
    }

    public void setFeatures(int state) {
    }

    public void setTip(String text) {
        tip.setText(text);
    }

    public void setVideoTime(int maxMs, int minMs) {
    }

    public void setMediaQuality(int quality) {
    }

    public void setErrorLisenter(ErrorListener listener) {
    }

    public void setJCameraLisenter(JCameraListener listener) {
        jCameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        rightClickListener = listener;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Hands in a finished recording, as the camera does when the record button is released. */
    public void recorded(String url, Bitmap firstFrame) {
        jCameraListener.recordSuccess(url, firstFrame);
    }
}
