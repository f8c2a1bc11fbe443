/*
 * First-run guide that shows five full-size images in a slider, with auto-cycling stopped and a
 * custom page indicator. Register and login links are drawn over the slider. Clicking either link
 * first records the first-run and version-upgrade flags in HaierApplication, then opens
 * RegisterActivity or LoginActivity. The guide itself is not finished. A static field keeps the
 * instance most recently set in onCreate so that getInstance can return it to other code.
 */
package com.dordero.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.dordero.R;
import com.dordero.shunguang.base.activity.BaseActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private SliderLayout mGuideLayout;
    private TextView guide_register, guide_login;
    private PagerIndicator customIndicator;
    private static GuideActivity guideActivity;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guideActivity = this;
        setContentView(R.layout.activity_guide);
        customIndicator = (PagerIndicator) findViewById(R.id.custom_indicator);
        mGuideLayout = (SliderLayout) findViewById(R.id.slider_guide);
        guide_register = (TextView) findViewById(R.id.guide_register);
        guide_login = (TextView) findViewById(R.id.guide_login);
        // bringToFront raises both links above the slider within their parent, so they stay
        // visible and clickable over the images.
        guide_login.bringToFront();
        guide_register.bringToFront();
        // Auto-cycling is stopped, so pages change only when the user swipes.
        mGuideLayout.stopAutoCycle();
        guide_login.setOnClickListener(this);
        guide_register.setOnClickListener(this);

        // One slide is added per drawable in guideImages, in array order. Field initializers run
        // before onCreate, so guideImages is already filled here.
        for (int i = 0; i < guideImages.length; i++) {
            DefaultSliderView d = new DefaultSliderView(mContext);
            d.setScaleType(BaseSliderView.ScaleType.Fit);
            d.image(guideImages[i]);
            // The same custom indicator is set on every pass; only the slider added after it
            // differs.
            mGuideLayout.setCustomIndicator(customIndicator);
            mGuideLayout.addSlider(d);
        }
    }


    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Both flags are set before the switch, so they are saved whichever of the two links is
        // clicked.
        HaierApplication.getInstance().setFirst();
        HaierApplication.getInstance().setVersionUpgrade();
        switch (v.getId()) {
            case R.id.guide_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.guide_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }

    }

    /**
     * Five drawables, shown in this order. The trailing comma is legal in a Java array initializer
     * and adds no element.
     */
    private int[] guideImages = new int[]{R.drawable.im_guide_1, R.drawable.im_guide_2,
            R.drawable.im_guide_3,R.drawable.im_guide_4, R.drawable.im_guide_5,};

    /**
     * Returns the instance stored by the most recent onCreate. It is null until onCreate has run
     * at least once.
     */
    public static GuideActivity getInstance() {
        return guideActivity;
    }
}
