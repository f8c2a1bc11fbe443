/*
 * Contract giving an item count, a string item for each index, and a maximum length.
 */
package com.dordero.base.wheelview.wheelcity;

public interface WheelAdapter {
    int getItemsCount();
    String getItem(int index);
    int getMaximumLength();
}
