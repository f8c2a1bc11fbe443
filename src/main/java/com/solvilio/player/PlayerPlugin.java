/*
 * Implements a Cordova plugin whose only handled action, "PlayerVideo", opens PlayerActivity with
 * a video URL taken from args[0] and an optional image URL from args[1], both passed as intent
 * extras. execute returns true only when that activity is launched; any other action, null args or
 * a thrown exception returns false.
 */
package com.solvilio.player;

import android.app.Activity;
import android.content.Intent;

import com.xiao.nicevideoplayer.PlayerActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class PlayerPlugin extends CordovaPlugin {
	private String videoUrl = "";
	private String imageUrl = "";
	private CallbackContext callbackContext;
	private Activity activity;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.activity = cordova.getActivity();
		this.cordova = cordova;
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean isSuccess = false;
		this.callbackContext = callbackContext;
		if (args != null) {
			// 视频播放
			try {
				if ("PlayerVideo".equals(action)) {
					// The image URL is optional: with a single argument it falls back to an empty
					// string instead of throwing on index 1.
					imageUrl = args.length() > 1 ? args.getString(1) : "";
					videoUrl = args.getString(0);
					Intent intent = new Intent(activity, PlayerActivity.class);
					intent.putExtra("vedioUrl", videoUrl);
					intent.putExtra("imageUrl", imageUrl);
					// Passing this plugin to startActivityForResult makes Cordova route the
					// finished activity's result back to this plugin under request code 1000000.
					cordova.startActivityForResult(this, intent, 1000000);
					isSuccess = true;
				}
			} catch (Exception e) {
				isSuccess = false;
			}
		}
		return isSuccess;
	}

}
