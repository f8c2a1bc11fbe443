/*
 * Callback given the WheelView and the integer index of the clicked item.
 */
package com.dordero.base.wheelview.wheelcity;

import com.dordero.shunguang.base.wheelview.wheelcity.WheelView;

public interface OnWheelClickedListener {
    /**
     * 监听滚轮的点击事件
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
