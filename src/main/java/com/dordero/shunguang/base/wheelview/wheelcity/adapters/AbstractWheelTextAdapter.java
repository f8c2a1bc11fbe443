/*
 * Turns item indexes into text views for a wheel. getItem fills either a reused view or a fresh
 * one from getEmptyItem with the subclass's getItemText. getEmptyItem inflates the item layout or
 * builds a centered TextView. Data-set observers are accepted and ignored.
 */
package com.dordero.shunguang.base.wheelview.wheelcity.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are text views. itemResource is the item layout, or
 * TEXT_VIEW_ITEM_RESOURCE for a plain TextView; itemTextResource is the id of the TextView in
 * that layout, or 0 when the layout itself is the TextView.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    protected Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;
    /**
     * Text size applied only to plain TextView items; inflated layouts keep their own size.
     */
    private int textSize = 24;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Called from getItem with an index from 0 to getItemsCount() - 1.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : getEmptyItem(null, parent);
        // With itemTextResourceId 0 the whole item view must be a TextView, or this cast fails.
        TextView textView = itemTextResourceId == 0 ? (TextView) view : (TextView) view.findViewById(itemTextResourceId);
        textView.setText(getItemText(index));
        if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
            textView.setTextSize(textSize);
        }
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView != null) {
            return convertView;
        }
        if (itemResourceId != TEXT_VIEW_ITEM_RESOURCE) {
            // Inflated without attaching to the parent; the caller adds the view itself.
            return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Padding is 8 raw pixels, not scaled by screen density.
        textView.setPadding(0, 8, 0, 8);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
