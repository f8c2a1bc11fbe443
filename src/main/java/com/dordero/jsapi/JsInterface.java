/*
 * Base class for the WebView JS bridges. It holds the activity (also used as the context), the web
 * view, and a map from keys to JS callback ids. It also builds the javascript: URLs that return
 * results to the page through hdk.fireResult. A subclass such as JsBindingWidget stores a callback
 * id when the page calls it, then later loads the URL built from that id on mWebView. Both
 * callbacks return false unless a subclass overrides them.
 */
package com.dordero.jsapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dordero.base.widget.HWebView;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Js接口类
 */
public abstract class JsInterface {

	/**
	 * Keyed by a request code, such as Code.CODE_SHARE, so the id stored when a call starts can be
	 * looked up when its result arrives.
	 */
	protected HashMap<Object, Long> resultIdMap = new HashMap<Object, Long>();

	protected Activity mActivity;
	protected HWebView mWebView;
	protected Context mContext;

	protected JsInterface(Activity activity, HWebView webView) {
		this.mActivity = activity;
		this.mContext = activity;
		this.mWebView = webView;
	}

	protected static String jsFireResult(long id, String status,
			Map<String, Object> dataMap) {
		return jsFireResult(id, status, JSONObject.toJSONString(dataMap));
	}

	protected static String jsFireResult(long id, String status) {
		return jsFireResult(id, status, "");
	}

	/**
	 * With a null or empty jsonData the third argument is left out: id 5 and status "OK" give
	 * javascript:hdk.fireResult(5,'OK').
	 */
	protected static String jsFireResult(long id, String status, String jsonData) {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:hdk.fireResult(").append(id).append(",")
				.append("'").append(escapeJsString(status)).append("'");
		if (jsonData != null && !jsonData.isEmpty()) {
			sb.append(",").append("'").append(escapeJsString(jsonData)).append("'");
		}
		sb.append(")");

		LogUtils.i("JSCall: " + sb.toString());
		return sb.toString();
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<'
					|| c == '>' || c == '&' || c < 0x20 || c == 0x7f
					|| c == '\u2028' || c == '\u2029') {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

    /**
     * 传递结果
     */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

    /**
     * 传感器改变回调
     */
	public boolean onSensorChanged(float x, float y, float z) {
		return false;
	}

}
