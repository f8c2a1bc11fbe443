/*
 * Builds session cookies for HTTP requests and for WebView pages. getCookieStore takes a fresh
 * DefaultHttpClient's store and adds one cookie named and valued from the logged-in user's session
 * key and value, scoped to the server host with path "/". syncCookie resets the WebView
 * CookieManager and writes one JSESSIONID cookie with domain and path attributes. It logs failures
 * instead of throwing them.
 */
package com.dordero.shunguang.base.util;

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
	 * 重新设置CookieManager的Cookie 用于webView刷新
	 */
	@SuppressWarnings("unused")
	private void syncCookie(Context ctx, String url) {
		try {
			LogUtils.d("Nat: webView.syncCookie.url" + url);
			// 实例化CookieSyncManager，需要上下文
			CookieSyncManager.createInstance(ctx);
			CookieManager cookieManager = CookieManager.getInstance();
			// 如果没有特殊需求，这里只需要将session id以"key=value"形式作为cookie即可
			cookieManager.setAcceptCookie(true);
			// Session and persistent cookies are removed first, so only the cookie written below
			// remains for the url.
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			String oldCookie = cookieManager.getCookie(url);
			if (oldCookie != null) {
				// Only the presence of a cookie is logged, never its value.
				LogUtils.d("Nat: webView.syncCookieOutter.oldCookie present");
			}

			String newCookie = String.format("JSESSIONID=%s", "INPUT YOUR JSESSIONID STRING")
					+ String.format(";domain=%s", "INPUT YOUR DOMAIN STRING")
					+ String.format(";path=%s", "INPUT YOUR PATH STRING");
			cookieManager.setCookie(url, newCookie);
			CookieSyncManager.getInstance().sync();
			String cookie = cookieManager.getCookie(url);
			if (cookie != null) {
				LogUtils.d("Nat: webView.syncCookie.newCookie present");
			}
		} catch (Exception e) {
			LogUtils.e("Nat: webView.syncCookie failed" + e.toString());
		}
	}

	/** 得到cookie */
	public static CookieStore getCookieStore() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		CookieStore cookieStore = httpClient.getCookieStore();
		// The "" + concatenation turns a null session key or value into the text "null" instead of
		// failing.
		BasicClientCookie cookie = new BasicClientCookie("" + HaierApplication.getInstance().getUserInfo().getSessionKey(), "" + HaierApplication.getInstance().getUserInfo().getSessionValue());
		cookie.setDomain(getDomain());
		cookie.setPath("/");
		cookieStore.addCookie(cookie);
		return cookieStore;
	}

	private static String getDomain() {
		String domain;
		if(HaierApplication.getInstance().SERVER_URL.contains("http://")){
			domain =HaierApplication.getInstance().SERVER_URL.substring(7);
		}else{
			domain =HaierApplication.getInstance().SERVER_URL;			
		}
		return domain;
	}
}
