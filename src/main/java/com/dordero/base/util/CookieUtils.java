/*
 * Builds cookies carrying the logged-in session. getCookieStore returns an Apache HttpClient
 * cookie store holding the user's session key and value for the shop host. syncCookie rewrites the
 * WebView cookie manager's cookies for a URL.
 */
package com.dordero.base.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dordero.shunguang.base.application.HaierApplication;
import com.lidroid.xutils.util.LogUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieUtils {

	/**
	 * 同步一下cookie 
	 */
	private void syncCookie(Context context, String url) {
		try {
			LogUtils.d("Nat: webView.syncCookie.url" + url);
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			String oldCookie = cookieManager.getCookie(url);
			if (oldCookie != null) {
				LogUtils.d("Nat: webView.syncCookieOutter.oldCookie" + oldCookie);
			}
			String cookieValue = String.format("JSESSIONID=%s", "INPUT YOUR JSESSIONID STRING")
					+ String.format(";domain=%s", "INPUT YOUR DOMAIN STRING")
					+ String.format(";path=%s", "INPUT YOUR PATH STRING");
			cookieManager.setCookie(url, cookieValue);
			CookieSyncManager.getInstance().sync();
			String newCookie = cookieManager.getCookie(url);
			if (newCookie != null) {
				LogUtils.d("Nat: webView.syncCookie.newCookie" + newCookie);
			}
		} catch (Exception e) {
			LogUtils.e("Nat: webView.syncCookie failed" + e.toString());
		}
	}

	public static CookieStore getCookieStore() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		CookieStore cookieStore = httpClient.getCookieStore(); // 设置client的cookie
		// A new DefaultHttpClient is made only for its cookie store. A null session key or value
		// becomes the text "null" through the + "" concatenation.
		BasicClientCookie cookie = new BasicClientCookie(HaierApplication.getInstance().getUserInfo().getSessionKey() + "",
				HaierApplication.getInstance().getUserInfo().getSessionValue() + "");
		cookie.setDomain(getDomain());
		cookie.setPath("/");
		cookieStore.addCookie(cookie);
		return cookieStore;
	}
	
	private static String getDomain() {
		String currentDomain = null;
		// The fixed base address starts with the seven-character scheme prefix, so substring(7)
		// leaves the host used as the cookie domain.
		if ("http://m.shop.example".contains("http://")) {
			currentDomain = "http://m.shop.example".substring(7);
		} else {
			currentDomain = "http://m.shop.example";
		}
		return currentDomain;
	}
	
}
