package com.dordero.shunguang.base.wheelview.wheelcity;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> ${link WheelView#setCurrentItem(int) WheelView.setCurrentItem(int)} is called
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {
    /**
     * 回调滑动过程监听器
     * @param wheel   当前齿轮
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
