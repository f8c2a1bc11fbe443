/*
 * Opens HWebviewActivity on the URL passed in the "com.galdarix.webview.url" extra and checks how
 * it prepares its WebView: the session cookie, the five jsbinding_ interfaces, the error view with
 * its reload and home buttons, remote debugging only on a debuggable build, dropping cookies when
 * nobody is signed in, and sending links off the shop host to the browser.
 */
package com.dordero.shunguang.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dordero.OldFixtures;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.http.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HWebviewActivityTest {
    /**
     * The shop-info H5 page from HttpUrl is the page under test.
     */
    private static final String URL = HttpUrl.DORDERO_H5_SHOP_INFO;

    static HWebviewActivity open(String url) {
        return Robolectric.buildActivity(HWebviewActivity.class, new Intent().putExtra("com.galdarix.webview.url", url)).setup().get();
    }

    @Test
    public void opensThePageWithTheSessionCookieAndTheFiveNamespaces() throws Exception {
        String session = OldFixtures.signIn(OldFixtures.mobile(), "pw");
        HWebviewActivity a = open(URL);
        WebView web = (WebView) a.findViewById(R.id.wv_main);
        ShadowWebView page = shadowOf(web);
        assertEquals(URL, page.getLastLoadedUrl());
        // The session from signIn is expected among the WebView's cookies for the page URL, as
        // SGSESSION.
        assertTrue(CookieManager.getInstance().getCookie(URL).contains("SGSESSION=" + session));
        for (String ns : new String[]{"runtime", "user", "pay", "widget", "device"})
            assertNotNull(ns, page.getJavascriptInterface("jsbinding_" + ns));
        View error = a.findViewById(R.id.ln_load_error_btn);
        assertEquals(View.GONE, error.getVisibility());
        // Simulates a failed load (error code -2) through the page's WebViewClient; the error view
        // must then replace the WebView.
        page.getWebViewClient().onReceivedError(web, -2, "offline", URL);
        assertEquals(View.VISIBLE + " " + View.GONE, error.getVisibility() + " " + web.getVisibility());
        // Reload hides the error view, shows the WebView again and reloads exactly once.
        a.findViewById(R.id.tv_reload).performClick();
        assertEquals(View.GONE + " " + View.VISIBLE + " 1", error.getVisibility() + " " + web.getVisibility() + " " + page.getReloadInvocations());
        a.findViewById(R.id.tv_home).performClick();
        assertTrue(a.isFinishing());
    }

    /** Records what the page's remote debugging was last set to. */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * A Boolean, so null means setWebContentsDebuggingEnabled was never called; being static,
         * it is reset at the start of the test.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            // While this shadow is configured, Robolectric calls this in place of WebView's static
            // method, so the value the activity passes is captured.
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void onlyADebuggableBuildOpensThePageToRemoteDebugging() {
        DebuggingWebView.debugging = null;
        open(URL);
        assertNull(DebuggingWebView.debugging);
        // Setting FLAG_DEBUGGABLE on the application info makes the next opening take the
        // debuggable path and switch debugging on.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        open(URL);
        assertEquals(true, DebuggingWebView.debugging);
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowserWithoutTheBridges() {
        HWebviewActivity a = open(URL);
        WebView web = (WebView) a.findViewById(R.id.wv_main);
        ShadowWebView page = shadowOf(web);
        // A link on DORDERO_SERVER_HOST loads in the WebView; a link to another host leaves the
        // last loaded URL unchanged and starts an ACTION_VIEW intent instead.
        page.getWebViewClient().shouldOverrideUrlLoading(web, HttpUrl.DORDERO_SERVER_HOST + "/goods?id=1");
        assertEquals(HttpUrl.DORDERO_SERVER_HOST + "/goods?id=1", page.getLastLoadedUrl());
        page.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page");
        assertEquals(HttpUrl.DORDERO_SERVER_HOST + "/goods?id=1", page.getLastLoadedUrl());
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://other.example/page", browser.getAction() + " " + browser.getDataString());
    }

    @Test
    public void loggedOutTheOldCookiesAreDropped() {
        // Nobody is signed in here, so opening the page is expected to remove the stale SGSESSION
        // cookie.
        CookieManager.getInstance().setCookie(URL, "SGSESSION=old");
        open(URL);
        assertNull(CookieManager.getInstance().getCookie(URL));
    }
}
