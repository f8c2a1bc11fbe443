/*
 * Registers QQ and WeChat login with the Umeng social SDK by building one handler per platform
 * from the stored activity and that platform's credentials.
 */
package com.umeng.social;

import android.app.Activity;

import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class LoginPlatform {
	private Activity activity = null;
	public LoginPlatform(Activity activity) {
		this.activity = activity;
	}
	public void addQQWXPlatform() {
		// 添加QQ登录功能
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		
		// 添加微信登录功能
		String appIdWX = "YOUR_WX_APP_ID";
		String appKeyWX = "YOUR_WX_APP_SECRET";
		
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,appId, appKey);
		qqSsoHandler.addToSocialSDK();
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(activity, appIdWX, appKeyWX);
		wxHandler.addToSocialSDK();
	}
}
