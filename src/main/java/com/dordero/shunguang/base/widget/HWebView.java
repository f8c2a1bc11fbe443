/*
 * Configures a WebView for the app's H5 pages and connects them to native code. The constructor
 * applies every setting once. bindInterface injects the five jsbinding bridges, and
 * openOutsideSite decides per URL whether a page stays in this view. setCookie writes the cached
 * user's session cookie for a URL, or clears all cookies when no user is cached.
 */
package com.dordero.shunguang.base.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.util.DateUtils;
import com.dordero.shunguang.base.util.DeviceUtils;
import com.dordero.shunguang.jsapi.JsBindingDevice;
import com.dordero.shunguang.jsapi.JsBindingPay;
import com.dordero.shunguang.jsapi.JsBindingRuntime;
import com.dordero.shunguang.jsapi.JsBindingUser;
import com.dordero.shunguang.jsapi.JsBindingWidget;
import com.dordero.shunguang.jsapi.JsInterface;
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;
import java.util.List;

public class HWebView extends WebView {
    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public HWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        WebSettings webSettings = this.getSettings();
        // 启用javascript
        webSettings.setJavaScriptEnabled(true);
        // 是否可访问本地文件
        webSettings.setAllowFileAccess(true);
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 是否启用内置缩放装置
        webSettings.setBuiltInZoomControls(true);
        // 是否支持用户自己缩放
        webSettings.setSupportZoom(false);
        // 修改UA
        String ua = webSettings.getUserAgentString();
        // Appends the app's agent marker and version to the system user agent, so a system agent X
        // becomes X followed by the marker, a slash and the app version.
        webSettings.setUserAgentString(ua + " HAIER-APP-AGENT/" + DeviceUtils.getAppVersion(context));
        // 启用插件支持（其中包括Flash支持）
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 设置不允许通过 file url 加载的 Javascript 访问其他的源
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // File URLs can still be opened, but scripts inside them cannot reach other file URLs or
        // other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 设置文字以单列形式展示
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 页面编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        // 启用DOM存储API功能 与 缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // html中的viewport meta标签
        webSettings.setUseWideViewPort(true);
        // 变成大屏幕
        webSettings.setLoadWithOverviewMode(true);
        // 启用或禁用应用缓存
        webSettings.setAppCacheEnabled(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置显示字号
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // Network images start blocked and stay blocked until setBlockNetworkImage(false) is
        // called on these settings, whatever loadsImagesAutomatically says below.
        webSettings.setBlockNetworkImage(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 启用或禁用在需要图像时自动加载图像
            webSettings.setLoadsImagesAutomatically(true);
            // 远程调试h5代码
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                // WebView debugging is a process-wide static switch, so it turns on for every
                // WebView in the app, and only in debuggable builds.
                setWebContentsDebuggingEnabled(true);
            }
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
    }


    /**
     * 保存js接口实例
     *
     * @param activity     当前Activity
     * @param jsInterfaces 保存js接口实例
     */
    public void bindInterface(Activity activity, List<JsInterface> jsInterfaces) {
        // Each bridge gets the activity and this view, is added to the caller's list (which must
        // accept add), and is exposed under its jsbinding_ name. Injected objects reach page
        // scripts only after the next page load, so this must run before a URL is loaded.
        JsInterface runtimeInstance = new JsBindingRuntime(activity, this);
        jsInterfaces.add(runtimeInstance);
        this.addJavascriptInterface(runtimeInstance, "jsbinding_runtime");// h5代码命名空间
        JsInterface userInstance = new JsBindingUser(activity, this);
        jsInterfaces.add(userInstance);
        this.addJavascriptInterface(userInstance, "jsbinding_user");// h5代码命名空间
        JsInterface payInstance = new JsBindingPay(activity, this);
        jsInterfaces.add(payInstance);
        this.addJavascriptInterface(payInstance, "jsbinding_pay");// h5代码命名空间
        JsInterface widgetInstance = new JsBindingWidget(activity, this);
        jsInterfaces.add(widgetInstance);
        this.addJavascriptInterface(widgetInstance, "jsbinding_widget");// h5代码命名空间
        JsInterface deviceInstance = new JsBindingDevice(activity, this);
        jsInterfaces.add(deviceInstance);
        this.addJavascriptInterface(deviceInstance, "jsbinding_device");// h5代码命名空间
    }

    /** 本站之外的网址交给浏览器打开，不带jsbinding接口；交出去了就返回true */
    public boolean openOutsideSite(String url) {
        // Only an exact host match with the server host keeps the URL here, so a subdomain counts
        // as outside. Two null hosts also count as equal.
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(HttpUrl.DORDERO_SERVER_HOST).getHost())) {
            return false;
        }
        try {
            // When no app handles ACTION_VIEW, the exception is swallowed and true is still
            // returned, so the URL is dropped.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
        return true;
    }

	/** 同步一下cookie **/  
    public void setCookie(String url,Context context){  
		// createInstance must run before the CookieSyncManager.getInstance().sync() call at the
		// end.
		CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        LogUtils.d("cookieManager before:"+cookieManager.hasCookies());
        
        if (HaierApplication.getInstance().getUserInfo() != null) {
    		// set cookie
    		cookieManager.removeSessionCookie();
    		// Session cookies are removed first, then one cookie is written for this URL. For
    		// example, key SID and value abc give "SID=abc; expires=<GMT date>", with the date
    		// taken from DateUtils.getDateAfter(now, 14).
    		cookieManager.setCookie(url, HaierApplication.getInstance().getUserInfo().getSessionKey() + "=" + HaierApplication.getInstance().getUserInfo().getSessionValue()
    				+ "; expires=" + DateUtils.getDateAfter(new Date(), 14).toGMTString());
    		
    		LogUtils.d("cookieManager add:"+cookieManager.hasCookies());
        }else{
    		// With no cached user, every cookie is cleared, not only the session one.
    		cookieManager.removeAllCookie();
        }
        // Call the static method sync to make sure the changes have been written out to persistent storage.
        CookieSyncManager.getInstance().sync();
        LogUtils.d("cookieManager sync():"+cookieManager.hasCookies());
    }  
}
