// Stand-in for AndroidImageSlider's SliderLayout: a ViewPager over the added slides that moves on every 4 s until
// stopAutoCycle(), showing the page in its custom indicator.
package com.daimajia.slider.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides live in a list the PagerAdapter reads; every add or clear notifies it, and POSITION_NONE
 * makes the pager rebuild all pages. The indicator is redrawn on each change and page selection.
 * Auto-cycling posts next every 4 s while attached, wrapping to the first slide: with 3 slides,
 * page 2 goes to 0.
 */
public class SliderLayout extends ViewPager {
    private final List<BaseSliderView> slides = new ArrayList<BaseSliderView>();
    private PagerIndicator indicator;
    private boolean cycle = true;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (slides.size() > 1) setCurrentItem((getCurrentItem() + 1) % slides.size());
            postDelayed(this, 4000);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return slides.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = slides.get(position).getView();
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage();
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        slides.add(slider);
        changed();
    }

    public void removeAllSliders() {
        slides.clear();
        changed();
    }

    public void stopAutoCycle() {
        cycle = false;
        removeCallbacks(next);
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        this.indicator = indicator;
        showPage();
    }

    private void changed() {
        getAdapter().notifyDataSetChanged();
        showPage();
    }

    private void showPage() {
        if (indicator != null) indicator.show(slides.size(), getCurrentItem());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycle) postDelayed(next, 4000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
