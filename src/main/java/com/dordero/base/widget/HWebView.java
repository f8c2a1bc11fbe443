/*
 * WebView subclass preset for the app's web pages. Its settings turn on JavaScript, file access,
 * geolocation, DOM storage, databases and the app cache, use a wide viewport, and tag the user
 * agent with the app version. bindInterface exposes five JavaScript bridge objects under fixed
 * global names and adds each one to the caller's list. setCookie either writes the cached user's
 * session cookie for a URL or, when no user is cached, removes every cookie.
 */
package com.dordero.base.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.base.util.DateUtils;
import com.dordero.shunguang.base.util.DeviceUtils;
import com.dordero.jsapi.JsBindingDevice;
import com.dordero.jsapi.JsBindingPay;
import com.dordero.jsapi.JsBindingRuntime;
import com.dordero.jsapi.JsBindingUser;
import com.dordero.jsapi.JsBindingWidget;
import com.dordero.jsapi.JsInterface;
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;
import java.util.List;

public class HWebView extends WebView {

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public HWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off overscroll glow and stretch at the page edges.
        this.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        WebSettings settings = this.getSettings();
        // 开启 JS 功能
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setGeolocationEnabled(true);
        // 支持放大缩小
        settings.setBuiltInZoomControls(true);
        // Zoom support is switched off even though built-in zoom controls are enabled above.
        settings.setSupportZoom(false);
        // 设置UserAgent
        settings.setUserAgentString(settings.getUserAgentString() + " HAIER-APP-AGENT/"
                + DeviceUtils.getAppVersion(context));
        // 设置布局方式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置默认编码方式
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCacheEnabled(true); 
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // 自适应被控制屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        // Network images stay blocked until some code calls setBlockNetworkImage(false).
        settings.setBlockNetworkImage(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // From API 19 images load automatically; below it, automatic image loading is switched
        // off.
        if (Build.VERSION.SDK_INT >= 19) {
            settings.setLoadsImagesAutomatically(true);
            // Remote content debugging is enabled only in debuggable builds; the call is static,
            // so it covers every WebView in the process.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
    }

    /**
     * The caller owns the list, which receives the five bridges in the order registered. Each
     * bridge receives the activity and this view, and JavaScript reaches it by the given name,
     * such as window.jsbinding_user.
     */
    public void bindInterface(Activity activity, List<JsInterface> interfaces) {
        JsInterface bridge;

        bridge = new JsBindingRuntime(activity, this);
        interfaces.add(bridge);
        this.addJavascriptInterface(bridge, "jsbinding_runtime");

        bridge = new JsBindingUser(activity, this);
        interfaces.add(bridge);
        this.addJavascriptInterface(bridge, "jsbinding_user");

        bridge = new JsBindingPay(activity, this);
        interfaces.add(bridge);
        this.addJavascriptInterface(bridge, "jsbinding_pay");

        bridge = new JsBindingWidget(activity, this);
        interfaces.add(bridge);
        this.addJavascriptInterface(bridge, "jsbinding_widget");

        bridge = new JsBindingDevice(activity, this);
        interfaces.add(bridge);
        this.addJavascriptInterface(bridge, "jsbinding_device");
    }

    /**
     * The cookie is written and flushed before returning, so calling this before loading url lets
     * that request carry the session.
     */
    public void setCookie(String url, Context context) {
        // createInstance must run before the CookieSyncManager.getInstance() call below.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // 只记录是否存在 cookie，不输出会话值
        LogUtils.d("cookieManager before:" + (cookieManager.getCookie(url) != null));
        if (HaierApplication.getInstance().getUserInfo() != null) {
            // Clears cookies that have no expiry before adding the new session cookie.
            cookieManager.removeSessionCookie();
            // Builds a cookie of the form key=value; expires=GMT date. For example, key "sid" and
            // value "abc" give "sid=abc; expires=…", with the date taken from
            // DateUtils.getDateAfter(now, 14).
            cookieManager.setCookie(url, HaierApplication.getInstance().getUserInfo()
                    .getSessionKey()
                    + "="
                    + HaierApplication.getInstance().getUserInfo().getSessionValue()
                    // 设置过期时间
                    + "; expires=" + DateUtils.getDateAfter(new Date(), 14).toGMTString());
            LogUtils.d("cookieManager add:" + (cookieManager.getCookie(url) != null));
        } else {
            // With no cached user, every cookie is removed, not only the one for this url.
            cookieManager.removeAllCookie();
        }
        // Flushes the cookie changes so the later getCookie check and page loads can see them.
        CookieSyncManager.getInstance().sync();
        LogUtils.d("cookieManager sync():" + (cookieManager.getCookie(url) != null));
    }

}
