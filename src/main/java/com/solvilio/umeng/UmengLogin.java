/*
 * Runs an OAuth login through UMShareAPI and reports the user's profile to a Cordova callback as a
 * JSON string. The constructor stores the activity, platform and callback, then starts
 * authorisation with umAuthListener; when that completes, getPlatformInfo fetches the profile with
 * infoListener. infoListener turns the returned map into JSON, adding "uid" from "openid" for
 * WEIXIN, and calls success; errors, cancels and empty data go to callbackContext.error instead.
 */
package com.solvilio.umeng;

import android.app.Activity;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class UmengLogin {

	private Activity mActivity;
	private SHARE_MEDIA share_media;
	// 回调
	private CallbackContext callbackContext;

	/* 授权监听 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			Toast toast = Toast.makeText(mActivity, "\u6b63\u5728\u8c03\u53d6\u6388\u6743", Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// Authorisation alone does not report back; its success triggers a second request
			// whose result goes to infoListener.
			UMShareAPI.get(mActivity).getPlatformInfo(mActivity, platform, infoListener);

		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			callbackContext.error("\u6388\u6743\u5931\u8d25");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			callbackContext.error("\u6388\u6743\u53d6\u6d88");
		}

	};

	private UMAuthListener infoListener = new UMAuthListener() {

		/**
		 * @desc 授权开始的回调
		 * @param platform
		 *            平台名称
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		/**
		 * @desc 授权成功的回调
		 * @param platform
		 *            平台名称
		 * @param action
		 *            行为序号，开发者用不上
		 * @param data
		 *            用户资料返回
		 */
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// A null or empty profile map is reported as an error rather than as an empty JSON
			// object.
			if (data == null || data.size() == 0) {
				callbackContext.error("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25");
				return;
			}
			try {
				JSONObject json = new JSONObject();
				for (String key : data.keySet()) {
					// Every value goes through toString; a null value throws, and the catch below
					// turns that into an error.
					json.put(key, data.get(key).toString());
				}
				if (share_media == SHARE_MEDIA.WEIXIN) {
					// For WEIXIN the "openid" value is copied into "uid"; a missing "openid"
					// throws and reaches the error branch.
					json.put("uid", data.get("openid").toString());
				}
				callbackContext.success(json.toString());
			} catch (Exception e) {
				callbackContext.error("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25");
			}
		}

		/**
		 * @desc 授权失败的回调
		 * @param platform
		 *            平台名称
		 * @param action
		 *            行为序号，开发者用不上
		 * @param t
		 *            错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			callbackContext.error("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25");
		}

		/**
		 * @desc 授权取消的回调
		 * @param platform
		 *            平台名称
		 * @param action
		 *            行为序号，开发者用不上
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			callbackContext.error("\u6388\u6743\u53d6\u6d88");
		}
	};

	/**
	 * The three fields are assigned before doOauthVerify because both listeners read them when
	 * their callbacks fire.
	 */
	public UmengLogin(Activity mActivity, SHARE_MEDIA share_media, CallbackContext callbackContext) {
		this.mActivity = mActivity;
		this.share_media = share_media;
		this.callbackContext = callbackContext;

		UMShareAPI.get(mActivity).doOauthVerify(mActivity, share_media, umAuthListener);
	}

}
