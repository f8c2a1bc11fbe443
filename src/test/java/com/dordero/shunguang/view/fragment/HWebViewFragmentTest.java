/*
 * Checks the category tab of the main screen, which shows the store's product page in a WebView
 * held by HWebViewFragment. Each signed-in test starts the StubServer, opens a store user's
 * account and taps the tab. It then calls the shadow WebView's client callbacks by hand and sends
 * connectivity broadcasts to check the error panel, links to other sites and the no-network toast.
 * The logged-out test checks that the tab opens the guide instead of adding the fragment.
 */
package com.dordero.shunguang.view.fragment;

import static com.dordero.shunguang.view.fragment.HomeFragmentTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dordero.shunguang.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.view.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.StubServer;

/** The category tab: the store's product page in HWebViewFragment. */
@RunWith(RobolectricTestRunner.class)
public class HWebViewFragmentTest {

    @After
    public void settle() throws Exception {
        Thread.sleep(500); // requests still running (shop info, regions) answer before the next test
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryTabShowsTheStorePageWithItsErrorPanelAndNetState() throws Exception {
        StubServer.start();
        HomeFragmentTest.shopUser();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.category_layout).performClick();
        shadowOf(main.getMainLooper()).idle();
        // Index 1 of the fragment list is the tab's fragment, which is added only when the tab is
        // first tapped.
        assertTrue(main.getSupportFragmentManager().getFragments().get(1) instanceof HWebViewFragment);
        WebView web = (WebView) main.findViewById(R.id.wv_main);
        ShadowWebView page = shadowOf(web);
        // The fragment appends "&isBack=0" to the store page address before loading it.
        String url = HttpUrl.DORDERO_H5_ADD_STORE_PRODUCT + "&isBack=0";
        assertEquals(url, page.getLastLoadedUrl());
        // The session of the signed-in user is set as an SGSESSION cookie for the page, so the web
        // page shares the app's log-in.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("SGSESSION=" + HaierApplication.getInstance().getUserInfo().getSessionValue()));
        View error = main.findViewById(R.id.ln_load_error_btn);
        page.getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.GONE, error.getVisibility());
        // Error code -2 is passed to onReceivedError. It shows the error panel and hides the
        // WebView itself, as the joined assertion checks.
        page.getWebViewClient().onReceivedError(web, -2, "offline", url);
        assertEquals(View.VISIBLE + " " + View.GONE, error.getVisibility() + " " + web.getVisibility());
        main.findViewById(R.id.tv_reload).performClick();
        assertEquals(1, page.getReloadInvocations());
        // A link to another host is not loaded in place. The last loaded URL stays the store page,
        // and the link is opened as the data of a new activity.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page");
        assertEquals(url + " http://other.example/page", page.getLastLoadedUrl() + " " + shadowOf(main).getNextStartedActivity().getDataString());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService("connectivity");
        // A null active network, followed by the connectivity broadcast, makes the fragment toast
        // that there is no network connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(main.getMainLooper()).idle();
        assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.tv_home).performClick();
        shadowOf(main.getMainLooper()).idle();
        // Switching back to the home tab hides the fragment rather than removing it.
        assertTrue(main.getSupportFragmentManager().getFragments().get(1).isHidden());
    }

    @Test
    public void anHspaMobileConnectionIsNoLossOfNetwork() throws Exception {
        StubServer.start();
        HomeFragmentTest.shopUser();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.category_layout).performClick();
        shadowOf(main.getMainLooper()).idle();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService("connectivity");
        // A connected HSPA mobile network is treated as online, so the broadcast must not raise
        // the no-network toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(main.getMainLooper()).idle();
        assertTrue(!"没有网络连接".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggedOutTheTabOpensTheGuideInstead() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.category_layout).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(".view.activity.GuideActivity null", opened());
        // Logged out, the tab opens the guide and adds no fragment, so only the home fragment
        // exists.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }
}
