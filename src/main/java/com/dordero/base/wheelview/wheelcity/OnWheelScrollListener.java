/*
 * Paired callbacks that each receive the WheelView, one when scrolling starts and one when it
 * finishes.
 */
package com.dordero.base.wheelview.wheelcity;

import com.dordero.shunguang.base.wheelview.wheelcity.WheelView;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
