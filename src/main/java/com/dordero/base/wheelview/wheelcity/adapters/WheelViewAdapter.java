/*
 * Contract for a wheel's data source: views built per index, with an optional recycled
 * convertView, an item count, an empty-item view, and DataSetObserver registration for change
 * notices.
 */
package com.dordero.base.wheelview.wheelcity.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    void registerDataSetObserver(DataSetObserver observer);
    void unregisterDataSetObserver(DataSetObserver observer);
    View getItem(int index, View convertView, ViewGroup parent);
    int getItemsCount();
    View getEmptyItem(View convertView, ViewGroup parent);
}
