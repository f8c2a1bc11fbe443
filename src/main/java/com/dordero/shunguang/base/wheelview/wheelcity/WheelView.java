package com.dordero.shunguang.base.wheelview.wheelcity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dordero.shunguang.base.wheelview.wheelcity.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows the visible items around the current one, which sits in the middle at full
 * strength. Dragging up or down by one row moves the current item. Every change of the current
 * item, by setCurrentItem or by dragging, is reported to the changing listeners.
 */
public class WheelView extends LinearLayout {

    /** Rows shown when setVisibleItems was given 0 */
    private static final int DEF_VISIBLE_ITEMS = 3;

    private int visibleItems = DEF_VISIBLE_ITEMS;
    private int currentItem = 0;
    private WheelViewAdapter viewAdapter;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private float lastTouchY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count > 0 ? count : DEF_VISIBLE_ITEMS;
        rebuildItems();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index outside the items, or the current one, changes nothing */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuildItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    private void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            View item;
            if (i >= 0 && i < viewAdapter.getItemsCount()) {
                item = viewAdapter.getItem(i, null, this);
                item.setAlpha(i == currentItem ? 1f : 0.4f);
            } else {
                item = viewAdapter.getEmptyItem(null, this);
                item.setVisibility(INVISIBLE);
            }
            addView(item);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && viewAdapter != null && getChildCount() > 0) {
            float rowHeight = getHeight() / (float) getChildCount();
            int steps = (int) ((lastTouchY - event.getY()) / rowHeight);
            if (steps != 0) {
                lastTouchY -= steps * rowHeight;
                setCurrentItem(Math.max(0, Math.min(currentItem + steps, viewAdapter.getItemsCount() - 1)));
            }
        }
        return true;
    }
}
