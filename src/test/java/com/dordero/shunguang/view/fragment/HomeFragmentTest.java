/*
 * Tests the home tab of the main screen against the StubServer. They cover cached home data shown
 * before the server's answer, the button grid and banners, pull-to-refresh and the handling of
 * scanned codes. The tests share state through HaierApplication's saved keys and ShopApi's static
 * fields, so each test that changes them sets them first and resets them in finally or in
 * tearDown. shopUser and opened are static so the other fragment tests reuse them to get a store
 * user and to read the screen the app started last.
 */
package com.dordero.shunguang.view.fragment;

import static com.dordero.OldFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.daimajia.slider.library.SliderLayout;
import com.dordero.OldFixtures;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.model.HomeAppModel;
import com.dordero.shunguang.base.util.Const;
import com.dordero.shunguang.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.ShopApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final HaierApplication app = HaierApplication.getInstance();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // The test location is static, so it is cleared for the tests that follow.
        LocationClient.setTestLocation(null);
        Thread.sleep(500); // requests still running (shop info, regions) answer before the next test
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A signed-in user whose store is open. */
    public static String shopUser() throws Exception {
        String mobile = OldFixtures.mobile();
        // Requesting the set-up page with the new session opens the store, so the home tab shows
        // shop data for this user.
        OldFixtures.get("/wd/store/setup", "SGSESSION=" + OldFixtures.signIn(mobile, "pw"));
        return mobile;
    }

    /** The screen the app opened last: its class, and the page it was given. */
    public static String opened() {
        // The short class name starts with "." because the component sits in the app's own
        // package. The URL extra is null for screens that are not web pages.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent().getShortClassName() + " " + next.getStringExtra("com.galdarix.webview.url");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void cachedDataFirstThenTheServersWithTheShopStats() throws Exception {
        String mobile = shopUser();
        app.saveSpByKeyValue(Const.HOME_DATA_LIST, "{\"banner\":[{\"url\":\"cached\"}],\"homeBtnList\":[]}");
        // Stopping after start shows what came from the cache, which is one banner, before any
        // server data can replace it on resume.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start();
        SliderLayout banner = (SliderLayout) c.get().findViewById(R.id.slider_banner);
        assertEquals(1, banner.getAdapter().getCount());
        Activity main = c.resume().visible().get();
        // The server's home data has two banners. For a store user the shop name shown is the
        // mobile number.
        assertTrue(await(() -> banner.getAdapter().getCount() == 2 && mobile.equals(text(main, R.id.tv_shop_name))));
        // A new store shows its type-name suffix and zero income, page views and orders. The four
        // texts are joined to check them in one assertion.
        assertEquals("的顺逛小店 0 0 0", text(main, R.id.tv_store_type_name) + " " + text(main, R.id.tv_income) + " "
                + text(main, R.id.tv_today_pv) + " " + text(main, R.id.tv_today_order));
        banner.getChildAt(0).performClick();
        assertEquals(".view.activity.HWebviewActivity " + app.getHomeData().getBanner().get(0).getUrl(), opened());
    }

    @Test
    public void loggedOutTheGridAndBannersLeadToTheGuide() throws Exception {
        app.saveSpByKeyValue(Const.HOME_APP_LIST, "[{\"name\":\"更多\",\"url\":\"wd/more\",\"sort\":0}]");
        Activity main = Robolectric.setupActivity(MainActivity.class);
        GridView grid = (GridView) main.findViewById(R.id.gv_btn_group);
        assertTrue(await(() -> grid.getAdapter() != null));
        // The grid ends with 5 items. Item 0 is the cached entry named "更多".
        assertEquals(5, grid.getAdapter().getCount());
        // When logged out, the shop name shows the app's default name instead of a mobile number.
        assertEquals("顺逛 更多", text(main, R.id.tv_shop_name) + " " + ((HomeAppModel) grid.getAdapter().getItem(0)).getName());
        // When logged out, tapping a grid item or a banner opens the guide rather than its page.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(".view.activity.GuideActivity null", opened());
        ((SliderLayout) main.findViewById(R.id.slider_banner)).getChildAt(0).performClick();
        assertEquals(".view.activity.GuideActivity null", opened());
    }

    @Test
    public void pullToRefreshShowsTheHeaderUntilTwoSecondsAfterTheAnswer() throws Exception {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        ViewGroup scroll = (ViewGroup) main.findViewById(R.id.refresh_pulldown);
        TextView header = (TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        // Each call advances the main looper's clock by 100 ms before checking. Polling this way
        // lets the header's delayed collapse happen in simulated time.
        Callable<Boolean> stopped = () -> {
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
            return header.getLayoutParams().height == 0;
        };
        // The screen refreshes by itself on start, so the header is open at first and must
        // collapse before the drag is tested.
        assertTrue(header.getLayoutParams().height > 0 && await(stopped));
        long t = SystemClock.uptimeMillis();
        // A drag from y 0 down to 400 at x 10 pulls far enough to trigger a refresh. Each event is
        // built with the same time t.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        assertEquals("正在刷新...", header.getText().toString());
        assertTrue(header.getLayoutParams().height > 0 && await(stopped));
    }

    @Test
    public void theGridShowsTheServersButtonsAfterTheCachedOnes() throws Exception {
        app.saveSpByKeyValue(Const.HOME_DATA_LIST, "{\"banner\":[],\"homeBtnList\":[]}");
        Activity main = Robolectric.setupActivity(MainActivity.class);
        GridView grid = (GridView) main.findViewById(R.id.gv_btn_group);
        // With an empty cache, the grid reaches 4 items once the server's buttons arrive.
        assertTrue(await(() -> grid.getAdapter().getCount() == 4));
    }

    @Test
    public void anUnsuccessfulAnswerWithNothingCachedStillEndsThePull() throws Exception {
        // Sets the ShopApi status so the home data answer is unsuccessful. The finally block puts
        // 0 back so later tests get normal answers.
        ShopApi.homeDataStatus = 200;
        try {
            Activity main = Robolectric.setupActivity(MainActivity.class);
            ViewGroup scroll = (ViewGroup) main.findViewById(R.id.refresh_pulldown);
            TextView header = (TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
            assertTrue(header.getLayoutParams().height > 0);
            assertTrue(await(() -> {
                shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
                return header.getLayoutParams().height == 0;
            }));
        } finally {
            ShopApi.homeDataStatus = 0;
        }
    }

    @Test
    public void scannedCodeOpensOurShopPagesOnlyAndOfflineNoStatsAreAsked() throws Exception {
        shopUser();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity")).setActiveNetworkInfo(null);
        LocationClient.setTestLocation(new BDLocation("广东省", "广州市", "天河区"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Request code 102 delivers a scanned code. The uppercase host is still accepted, and
        // "?page=app_home" is appended even though the URL already has a query.
        home.onActivityResult(102, Activity.RESULT_OK, new Intent().putExtra("result", "http://M.shop.example/wd/item?id=1"));
        assertEquals(".view.activity.HWebviewActivity http://M.shop.example/wd/item?id=1?page=app_home", opened());
        // The same host over https is refused with a toast, and no page is opened.
        home.onActivityResult(102, Activity.RESULT_OK, new Intent().putExtra("result", "https://m.shop.example/wd/item"));
        assertEquals("不支持非顺逛二维码", ShadowToast.getTextOfLatestToast());
        SliderLayout banner = (SliderLayout) main.findViewById(R.id.slider_banner);
        assertTrue(await(() -> banner.getAdapter().getCount() == 2));
        // Gives any late answers time to land, so the empty checks below are not passed just
        // because of timing.
        Thread.sleep(200);
        shadowOf(main.getMainLooper()).idle();
        // While offline, the store stats stay empty and the located address is not saved, even
        // though a test location is set.
        assertEquals("", text(main, R.id.tv_store_type_name) + app.getSpByKey(Const.DORDERO_ADDRESS));
    }
}
