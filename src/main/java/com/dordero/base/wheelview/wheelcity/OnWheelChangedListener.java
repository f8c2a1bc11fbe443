package com.dordero.base.wheelview.wheelcity;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
