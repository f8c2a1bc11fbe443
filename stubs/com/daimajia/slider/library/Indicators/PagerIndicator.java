// Stand-in for AndroidImageSlider's PagerIndicator: one dot per slide, the current one white.
package com.daimajia.slider.library.Indicators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * show rebuilds every dot each call: 8 dp circles spaced 4 dp each side.
 */
public class PagerIndicator extends LinearLayout {
    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(int count, int current) {
        removeAllViews();
        int d = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? Color.WHITE : Color.GRAY);
            View v = new View(getContext());
            v.setBackground(dot);
            LayoutParams lp = new LayoutParams(d, d);
            lp.setMargins(d / 2, 0, d / 2, 0);
            addView(v, lp);
        }
    }
}
