package com.dordero.shunguang.base.wheelview.wheelcity;

public interface OnWheelScrollListener {
    /**
     * 滚动开始
     *
     * @param wheel 开始滚动的齿轮
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束
     *
     * @param wheel 停下来的齿轮
     */
    void onScrollingFinished(WheelView wheel);
}
