package com.dordero.base.wheelview.wheelcity;

public interface OnWheelClickedListener {
    /**
     * 监听滚轮的点击事件
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
