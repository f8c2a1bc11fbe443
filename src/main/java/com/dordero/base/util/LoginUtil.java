/*
 * Opens the given uri in the webview screen when the user's store status is 1, and the guide
 * screen otherwise.
 */
package com.dordero.base.util;

import android.content.Context;
import android.content.Intent;

import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.view.activity.GuideActivity;
import com.dordero.shunguang.view.activity.HWebviewActivity;

/**
 * 判断是否跳转登录或是跳转到欢迎页面
 * */
public class LoginUtil {
	public static void isLoginStore(Context mContext, String uri) {
		Intent intent = new Intent(mContext,HWebviewActivity.class);
		// Both null checks come before the boxed status is unboxed by the == 1 comparison. Missing
		// user info or status also leads to the guide screen.
		if(HaierApplication.getInstance().getUserInfo() != null && HaierApplication.getInstance().getUserInfo().getStoreStatus() != null) {
			if(HaierApplication.getInstance().getUserInfo().getStoreStatus() == 1) {
				intent.putExtra(Const.WEBVIEW_URL, uri);
				mContext.startActivity(intent);
			} else {
				mContext.startActivity(new Intent(mContext,GuideActivity.class));
			}
		} else {
			mContext.startActivity(new Intent(mContext,GuideActivity.class));
		}
	}
}
