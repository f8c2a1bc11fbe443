/*
 * Cordova plugin that starts a WeChat payment and reports whether WeChat is installed. initialize
 * reads the app ID from config preferences and registers it with the WeChat API. The pay action
 * registers a WXPayReceiver holding the current callback, then builds a PayReq from the JSON
 * argument and sends it. The payment result reaches JavaScript later, through the receiver, and
 * onDestroy unregisters that receiver.
 */
package com.solvilio.wechat.pay;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 微信支付接口插件 
 * 对接前端应用微信支付接口
 * 
 */
public class WechatPayPlugin extends CordovaPlugin {
	
	/**
	 * cordova activity
	 */
	private Activity activity;
	
	/** 微信发送请求到微信服务器并返回结果 */
	private IWXAPI api;
	/** 微信请求参数 */
	private PayReq req;
	/** 微信支付完成监听器 */
	private WXPayReceiver wxReceiver;
	/** 微信支付完成监听器注册 */
	private IntentFilter intentFilter;
	
	/** 微信应用ID */
	private String wechatAppKey;
	
	/** 微信密钥 */
	private String wechatAppSecret;
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webview) {
		activity = cordova.getActivity();
		wxReceiver = new WXPayReceiver();
		intentFilter = new IntentFilter();
		// 获取在config.xml中配置的微信应用ID
		wechatAppKey = preferences.getString("WECHAT_APPKEY", "");
		api = WXAPIFactory.createWXAPI(activity, null);
		api.registerApp(wechatAppKey);
	}

	/**
	 * Executes the request.
	 * 
	 * @param action
	 *            The action to execute.
	 * @param args
	 *            JSONArry of arguments for the plugin.
	 * @param callbackContext
	 *            The callback context used when calling back into JavaScript.
	 * @return Always true.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if ("pay".equals(action)) {
			// Android matches the receiver only to broadcasts whose action is exactly this string.
			intentFilter.addAction("com.solvilio.wechat.pay.WechatPlugin");
			// The callback is set before registration, so a broadcast arriving any time after
			// registration finds it set.
			wxReceiver.setCallbackContext(callbackContext);
			// The flagged overload exists from API 33; RECEIVER_NOT_EXPORTED stops broadcasts from
			// other apps reaching the receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				activity.registerReceiver(wxReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				activity.registerReceiver(wxReceiver, intentFilter);
			}

			// The first argument is a JSON string, not an object. A missing key throws
			// JSONException out of execute before sendReq runs, with the receiver already
			// registered.
			JSONObject jsonObject = new JSONObject(args.getString(0));
			req = new PayReq();
			req.appId=wechatAppKey;
			req.partnerId = jsonObject.getString("partnerid");
			req.packageValue = jsonObject.getString("package");
			req.prepayId = jsonObject.getString("prepayid");
			req.nonceStr = jsonObject.getString("noncestr");
			req.timeStamp = jsonObject.getString("timestamp");
			req.sign = jsonObject.getString("sign");
			api.registerApp(wechatAppKey);
			// sendReq only dispatches the request, so execute returns true while the callback
			// stays pending until the receiver fires.
			api.sendReq(req);
		}else if("checkAppInstalled".equals(action)){
			boolean state=UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
			// The flag is sent as the string "true" or "false", not as a boolean.
			callbackContext.success(state+"");
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// 页面销毁时注销支付完成监听器（未支付过则未注册）
		try {
			activity.unregisterReceiver(wxReceiver);
		} catch (IllegalArgumentException e) {
		}
	}
}
