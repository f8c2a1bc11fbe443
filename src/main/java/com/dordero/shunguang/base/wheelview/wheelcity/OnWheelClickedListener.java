package com.dordero.shunguang.base.wheelview.wheelcity;

/**
 * 齿轮点击监听器
 */
public interface OnWheelClickedListener {
    /**
     * 点击事件
     *
     * @param wheel 所要点击的齿轮
     * @param itemIndex 点击齿轮对应项的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
