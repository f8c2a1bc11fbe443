/*
 * Cordova plugin that forwards JavaScript actions to the share SDK and to the MobclickAgent
 * analytics agent. initialize reads the app keys from Cordova preferences and registers the
 * platforms before any action runs. execute then dispatches on the action name to page tracking,
 * install checks, the share board, per-platform shares or login. The last tracked page name is
 * kept in sbPage so that onResume and onPause can restart and end it. Share and login replies
 * reach JavaScript later through objects that hold the CallbackContext, not through execute's
 * return value.
 */
package com.solvilio.umeng;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 友盟统计插件 . <br>
 *
 */
public class UmengPlugin extends CordovaPlugin {

	private Activity activity;
	CordovaInterface cordova;

	private String qqAppKey = null;
	private String qqAppSecret = null;
	private String wechatAppKey = null;
	private String wechatAppSecret = null;
	private String sinaAppKey = null;
	private String sinaAppSecret = null;
	private String sinaAppUrl = null;
	/**
	 * Holds only the page name from the latest mobClickPageView call, and is emptied and refilled
	 * on each call; before any call the lifecycle hooks report an empty name.
	 */
	private StringBuffer sbPage = new StringBuffer();
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		activity = cordova.getActivity();
		this.cordova = cordova;
		// Registering as the activity-result receiver lets onActivityResult pass login and share
		// results on to UMShareAPI.
		this.cordova.setActivityResultCallback(this);
		this.qqAppKey = this.preferences.getString("QQ_APPKEY", "");
		this.qqAppSecret = this.preferences.getString("QQ_APPSECRET", "");
		this.wechatAppKey = this.preferences.getString("WECHAT_APPKEY", "");
		this.wechatAppSecret = this.preferences.getString("WECHAT_APPSECRET", "");
		UMShareAPI.get(activity);
		// setting optional params
		Config.DEBUG = false;
		PlatformConfig.setWeixin(wechatAppKey, wechatAppSecret);
		PlatformConfig.setQQZone(qqAppKey, qqAppSecret);
		PlatformConfig.setSinaWeibo("YOUR_SINA_APPKEY", "YOUR_SINA_APPSECRET", "http://sns.whalecloud.com");
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		// Stays false for unknown actions and for checkAppInstalled with an unrecognised type, so
		// Cordova reports the action as invalid.
		boolean result = false;
		if ("mobClickPageView".equals(action)) {
			String type = args.getString(0);
			// The name is replaced even when type is neither "in" nor "out"; in that case nothing
			// is reported, yet the call still returns true.
			sbPage.delete(0, sbPage.length());
			sbPage.append(args.getString(1));
			// Both branches use whatever sbPage holds at call time, so an "out" call should carry
			// the same name as its matching "in".
			if (type.equals("in")) {
				MobclickAgent.onPageStart(sbPage.toString());
				MobclickAgent.onResume(activity);
			} else if (type.equals("out")) {
				MobclickAgent.onPageEnd(sbPage.toString());
				MobclickAgent.onPause(activity);
			}
			result = true;

		} else if ("checkAppInstalled".equals(action)) {
			String type = args.getString(0);
			if (type.equals("qq")) {
				boolean installed = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ);
				callbackContext.success(installed ? "1" : "0");
				result = true;
			} else if (type.equals("wechat")) {
				boolean installed = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
				callbackContext.success(installed ? "1" : "0");
				result = true;
			}
		} else {

			// Set again before every share or login, so results come back here even if another
			// plugin has taken the callback since initialize.
			this.cordova.setActivityResultCallback(this);
			// Share arguments are [0] title, [1] text, [2] image URL or an array of pictures, [3]
			// link, [4] share type (0 simple, 1 several pictures, 2 one picture) and optional [5]
			// QR URL. With fewer than five arguments, shareType stays 0 and every share action
			// takes the simple path.
			int shareType = 0;
			String[] pics = null;
			String qrUrl = null;
			if(args.length() >= 5) {
				// Parse errors are ignored. If [4] cannot be read, shareType stays 0, and qrUrl
				// keeps any value already read from [5].
				try {
					if(args.length() >= 6) {
						qrUrl = args.getString(5);
					}
					shareType = args.getInt(4);
					if(shareType == 1) {
						JSONArray array = args.getJSONArray(2);
						// pics is filled only for type 1 and stays null for other types.
						pics = new String[array.length()];
						for(int z = 0;z < array.length();z++){
							pics[z] = array.getString(z);
						}
					}
				} catch (Exception e) {

				}
			}
			// Any exception here, such as a missing argument, is swallowed. The action then fails
			// the login check below, so execute returns false.
			try {
				if ("share".equals(action)) {
					UmengShare share = new UmengShare(activity, args.getString(0), args.getString(1), args.getString(2), args.getString(3), callbackContext);
					share.openShareDialog();
					return true;
				} else if ("shareToQQ".equals(action)) {
					if(shareType == 0) {//简单分享
						UmengShare share = new UmengShare(activity, args.getString(0), args.getString(1), args.getString(2), args.getString(3), callbackContext);
						share.startShare(SHARE_MEDIA.QQ);
					} else if(shareType == 2) {//一图分享
						UmengShare share = new UmengShare(activity, callbackContext);
						share.shareImageToPlatform(SHARE_MEDIA.QQ, args.getString(2), args.getString(1));
					}
					// Returns true even when shareType matches no branch. The reply comes only
					// from the share listener.
					return true;
				} else if ("shareToQzone".equals(action)) {
					if(shareType == 0) {//简单分享
						UmengShare share = new UmengShare(activity, args.getString(0), args.getString(1), args.getString(2), args.getString(3), callbackContext);
						share.startShare(SHARE_MEDIA.QZONE);
					} else if(shareType == 2) {//一图分享
						UmengShare share = new UmengShare(activity, callbackContext);
						share.shareImageToPlatform(SHARE_MEDIA.QZONE, args.getString(2), args.getString(1));
					}
					return true;
				} else if ("shareToWechatSession".equals(action)) {
					if(shareType == 0) {//简单分享
						UmengShare share = new UmengShare(activity, args.getString(0), args.getString(1), args.getString(2), args.getString(3), callbackContext);
						share.startShare(SHARE_MEDIA.WEIXIN);
					} else if(shareType == 1) {//多图分享
						// Multi-picture shares are not given callbackContext, so this path sends
						// no success or error to JavaScript.
						ShareMultiplePictures.shareMultiplePictureToFriend(activity, args.getString(1), pics);
					} else if(shareType == 2) {//一图分享
						// With qrUrl set, the bitmap comes from the cache first and falls back to
						// getBitmapByQR. Without it, the image at [2] is shared by URL.
						if(qrUrl != null) {
							Bitmap bitmap = ShareMultiplePictures.getBitmapByCache(args.getString(2), qrUrl);
							if(bitmap == null) {
								bitmap = ShareMultiplePictures.getBitmapByQR(args.getString(2), qrUrl);
							}
							UmengShare share = new UmengShare(activity, callbackContext);
							share.shareImageToPlatform(SHARE_MEDIA.WEIXIN, bitmap, args.getString(1));
						} else {
							UmengShare share = new UmengShare(activity, callbackContext);
							share.shareImageToPlatform(SHARE_MEDIA.WEIXIN, args.getString(2), args.getString(1));
						}
					}
					return true;
				} else if ("shareToWechatTimeline".equals(action)) {
					if(shareType == 0) {//简单分享
						UmengShare share = new UmengShare(activity, args.getString(0), args.getString(1), args.getString(2), args.getString(3), callbackContext);
						share.startShare(SHARE_MEDIA.WEIXIN_CIRCLE);
					} else if(shareType == 1) {//多图分享
						ShareMultiplePictures.shareToWeixinTimeLine(activity, args.getString(1), pics);
					} else if(shareType == 2) {//一图分享
						if(qrUrl != null) {
							Bitmap bitmap = ShareMultiplePictures.getBitmapByCache(args.getString(2), qrUrl);
							if(bitmap == null) {
								bitmap = ShareMultiplePictures.getBitmapByQR(args.getString(2), qrUrl);
							}
							UmengShare share = new UmengShare(activity, callbackContext);
							share.shareImageToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, bitmap, args.getString(1));
						} else {
							UmengShare share = new UmengShare(activity, callbackContext);
							share.shareImageToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, args.getString(2), args.getString(1));
						}
					}
					return true;
				} else if ("shareToSina".equals(action)) {
					if(shareType == 0) {//简单分享
						// For Sina the simple case shares [2] as an image rather than a web card,
						// with [1] and [3] joined by a space as its text; for example, "Hi" and
						// "page" give "Hi page".
						UmengShare share = new UmengShare(activity, callbackContext);
						share.shareImageToPlatform(SHARE_MEDIA.SINA, args.getString(2), args.getString(1) + " " + args.getString(3));
					} else if(shareType == 1) {//多图分享
						ShareMultiplePictures.shareMultiplePictureToWeibo(activity, args.getString(1), pics);
					} else if(shareType == 2) {//一图分享
						if(qrUrl != null) {
							Bitmap bitmap = ShareMultiplePictures.getBitmapByCache(args.getString(2), qrUrl);
							if(bitmap == null) {
								bitmap = ShareMultiplePictures.getBitmapByQR(args.getString(2), qrUrl);
							}
							UmengShare share = new UmengShare(activity, callbackContext);
							share.shareImageToPlatform(SHARE_MEDIA.SINA, bitmap, args.getString(1));
						} else {
							UmengShare share = new UmengShare(activity, callbackContext);
							share.shareImageToPlatform(SHARE_MEDIA.SINA, args.getString(2), args.getString(1));
						}
					}
					return true;
				}
			} catch (Exception e) {

			}

			// UmengLogin is built on the UI thread with callbackContext, and execute returns true
			// before any reply arrives.
			if ("login".equals(action)) {
				String type = args.getString(0);
				final SHARE_MEDIA platform;
				if (type.equals("sina")) {
					platform = SHARE_MEDIA.SINA;

				} else if (type.equals("qq")) {
					platform = SHARE_MEDIA.QQ;

				} else if (type.equals("wechat")) {
					platform = SHARE_MEDIA.WEIXIN;

				} else {
					return false;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new UmengLogin(activity, platform, callbackContext);
					}
				});
				result = true;
			}

		}
		return result;
	}

	/**
	 * Downloads the image on a new thread. If qrUrl is set and its image loads, the two are merged
	 * with mixWithQR; if the QR image fails, the plain image is shared unchanged.
	 */
	private void shareToPlatform(final String imgUrl, final String qrUrl, final String content, final SHARE_MEDIA share_media, CallbackContext callbackContext) {
		new Thread() {
			@Override
			public void run() {
				Bitmap back = ShareMultiplePictures.getImageFromNet(imgUrl);
				Bitmap res = back;
				if(qrUrl != null) {
					Bitmap qr = ShareMultiplePictures.getImageFromNet(qrUrl);
					if(qr != null) {
						res = ShareMultiplePictures.mixWithQR(back, qr, 0);
					}
					// back is recycled only when qr loaded, because only then is res a new mixed
					// bitmap; otherwise res is back itself and must stay usable.
					if(qr != null && back != null && !back.isRecycled()) {
						back.recycle();
					}
					if(qr != null && !qr.isRecycled()){
						qr.recycle();
					}
				}
				UmengShare share = new UmengShare(activity, callbackContext);
				share.shareImageToPlatform(share_media, res, content);
			}

		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UMShareAPI.get(activity).release();
	}

	@Override
	public void onResume(boolean multitasking) {
		// Restarts timing of the last tracked page when the app returns, pairing with the
		// onPageEnd sent from onPause.
		super.onResume(multitasking);

		if (sbPage.toString() != null) {
			MobclickAgent.onPageStart(sbPage.toString());
			MobclickAgent.onResume(activity);
		}

	}

	// onPause
	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);

		if (sbPage.toString() != null) {
			MobclickAgent.onPageEnd(sbPage.toString());
			MobclickAgent.onPause(activity);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results carrying ShareMultiplePictures.RESULT_CODE are kept from UMShareAPI; every other
		// result is forwarded so that login and share flows can complete.
		if (requestCode != ShareMultiplePictures.RESULT_CODE) {
			UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
		}
	}

}
