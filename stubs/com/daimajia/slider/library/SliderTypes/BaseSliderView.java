// Stand-in for AndroidImageSlider's BaseSliderView: one slide's image (a drawable or a URL loaded by Universal Image
// Loader) and its click listener.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseSliderView {
    /** Fit (fill the slide) is the only type used, and the default. */
    public enum ScaleType { Fit }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context mContext;
    private int res;
    private String url;
    private OnSliderClickListener listener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(int res) {
        this.res = res;
        return this;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
        listener = l;
        return this;
    }

    public abstract View getView();

    protected void bindImage(ImageView v) {
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        if (url != null) ImageLoader.getInstance().displayImage(url, v);
        else v.setImageResource(res);
        v.setOnClickListener(view -> {
            if (listener != null) listener.onSliderClick(this);
        });
    }
}
