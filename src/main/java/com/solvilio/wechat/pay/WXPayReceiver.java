/*
 * Relays a payment-result broadcast to JavaScript: code 0 calls success and any other code calls
 * error, so setCallbackContext must run before a broadcast arrives.
 */
package com.solvilio.wechat.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.apache.cordova.CallbackContext;

/**
 * 
 * 从微信支付成功界面返回后接受到的广播
 * 
 *
 */
public class WXPayReceiver extends BroadcastReceiver {

	/** 回调 */
	private CallbackContext callbackContext;

	/**
	 * 支付完成回调句柄
	 * 
	 * @param callbackContext
	 */
	public void setCallbackContext(CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int errorCode = intent.getIntExtra("result", -1);
		String errStr = intent.getStringExtra("errStr");
		if (errorCode ==0) {
			callbackContext.success(errorCode);
		} else {
			// The code -1, which is also the default when "result" is absent, forwards errStr; any
			// other nonzero code gives a fixed cancel message.
			String message=errorCode==-1? errStr : "您已取消支付";
			callbackContext.error(message);
		}
	}
}
