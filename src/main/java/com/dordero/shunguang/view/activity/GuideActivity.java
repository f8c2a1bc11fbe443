/*
 * Introduces the app with a swipeable slider of four built-in guide images, with auto-cycling
 * stopped and a custom page indicator. Register and login buttons sit above the slider. Tapping
 * either one records the first-launch and version flags on the application, then opens
 * RegisterActivity or LoginActivity and closes this screen. A static reference to the latest
 * instance is exposed through getInstance.
 */
package com.dordero.shunguang.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.BaseActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to the newest instance in onCreate and never cleared in this class.
     */
    private static GuideActivity guideActivity;
    private SliderLayout mGuideLayout;
    private PagerIndicator customIndicator;
    private int[] guideImages = {
            R.drawable.im_guide_1,
            R.drawable.im_guide_2,
            R.drawable.im_guide_3,
            R.drawable.im_guide_4
    };
    private TextView guide_register, guide_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guideActivity = this;
        setContentView(R.layout.activity_guide);
        customIndicator = (PagerIndicator) findViewById(R.id.custom_indicator);
        mGuideLayout = (SliderLayout) findViewById(R.id.slider_guide);
        guide_register = (TextView) findViewById(R.id.guide_register);
        guide_login = (TextView) findViewById(R.id.guide_login);
        // Bringing both buttons to the front keeps them drawn and clickable above the slider.
        guide_login.bringToFront();
        guide_register.bringToFront();
        // Pages change only when the user swipes.
        mGuideLayout.stopAutoCycle();

        guide_login.setOnClickListener(this);
        guide_register.setOnClickListener(this);
        for (int i = 0; i < guideImages.length; i++) {
            DefaultSliderView defaultSliderView = new DefaultSliderView(mContext);
            defaultSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
            defaultSliderView.image(guideImages[i]);
            mGuideLayout.setCustomIndicator(customIndicator);
            mGuideLayout.addSlider(defaultSliderView);
        }
    }

    @Override
    public void onClick(View v) {

        NBSEventTrace.onClickEvent(v);

        // Both flags are set before the switch, so they are recorded whichever of the two buttons
        // was tapped.
        HaierApplication.getInstance().setFirst();
        HaierApplication.getInstance().setVersionUpgrade();

        switch (v.getId()) {
            case R.id.guide_register:
                startActivity(new Intent(this, RegisterActivity.class));
                this.finish();
                break;
            case R.id.guide_login:
                startActivity(new Intent(this, LoginActivity.class));
                this.finish();
                break;
        }


    }


    /**
     * Returns null until onCreate has run at least once.
     */
    public static GuideActivity getInstance() {
        return guideActivity;
    }

}
