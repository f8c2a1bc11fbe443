/*
 * Sets up a share through the social SDK. share registers handlers for WeChat chat, WeChat circle,
 * QQ and QZone, plus Sina sign-on, on each call. It then gives the controller one content object
 * per platform, each carrying the same title, text, link and image.
 */
package com.umeng.social;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class OpenShare {
	private UMSocialService mController;
	private Activity activity;

	public OpenShare(UMSocialService controller, Activity activity) {
		this.mController = controller;
		this.activity = activity;
	}

	/**
	 * Sets the same title, text, link and image for WeChat, WeChat circle, Sina, QQ and QZone,
	 * and registers their handlers. The controller's postShare then sends it.
	 */
	public void share(String title, String content, String link, String imgUrl) {
		// One WeChat id and secret pair serves both WeChat handlers, and one QQ pair serves both
		// QQ and QZone.
		String appIdWX = "YOUR_WX_APP_ID";
		String appKeyWX = "YOUR_WX_APP_SECRET";
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";

		new UMWXHandler(activity, appIdWX, appKeyWX).addToSocialSDK();
		UMWXHandler circleHandler = new UMWXHandler(activity, appIdWX, appKeyWX);
		// setToCircle(true) makes this second handler post to the circle rather than to a chat.
		circleHandler.setToCircle(true);
		circleHandler.addToSocialSDK();
		new UMQQSsoHandler(activity, appId, appKey).addToSocialSDK();
		new QZoneSsoHandler(activity, appId, appKey).addToSocialSDK();
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// A single UMImage built from imgUrl is shared by all five content objects.
		UMImage image = new UMImage(activity, imgUrl);
		BaseShareContent[] contents = {new WeiXinShareContent(), new CircleShareContent(),
				new SinaShareContent(), new QQShareContent(), new QZoneShareContent()};
		for (BaseShareContent shareContent : contents) {
			shareContent.setTitle(title);
			shareContent.setShareContent(content);
			shareContent.setTargetUrl(link);
			shareContent.setShareImage(image);
			mController.setShareMedia(shareContent);
		}
	}
}
