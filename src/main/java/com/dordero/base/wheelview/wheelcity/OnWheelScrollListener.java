package com.dordero.base.wheelview.wheelcity;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
