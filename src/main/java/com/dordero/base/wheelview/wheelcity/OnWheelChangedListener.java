/*
 * Callback receiving a WheelView together with its previous and new integer values.
 */
package com.dordero.base.wheelview.wheelcity;

import com.dordero.shunguang.base.wheelview.wheelcity.WheelView;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
