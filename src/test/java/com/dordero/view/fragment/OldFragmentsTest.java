/*
 * Tests HomeFragment, MyFragment and CategoryItemFragment by adding each one to a bare
 * FragmentActivity, then reading its views, its adapters, the data cached in HaierApplication and
 * the web URL each click opens. The home tests usually sign in and open a store through
 * OldFixtures first, then poll with await while the fragment loads home data and store figures.
 * Two home tests start StubServer themselves: one cached-data case that rebuilds the view, and one
 * failed request whose fragment is removed before the answer arrives.
 */
package com.dordero.view.fragment;

import static com.dordero.OldFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daimajia.slider.library.SliderLayout;
import com.dordero.OldFixtures;
import com.dordero.R;
import com.dordero.base.model.CategoryModel;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.HomeDataModel;
import com.dordero.shunguang.base.model.UserModel;
import com.dordero.shunguang.base.util.Const;
import com.dordero.shunguang.view.activity.HWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.ShopApi;
import server.StubServer;

/** The older version's home, my and category-grid fragments, each in a plain host screen. */
@RunWith(RobolectricTestRunner.class)
public class OldFragmentsTest {

    private static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow applies the add at once, so the fragment's view exists when this method
        // returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started intent, requires it to target HWebviewActivity and returns its URL
     * extra.
     */
    private static String opened(FragmentActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HWebviewActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("com.galdarix.webview.url");
    }

    @Test
    public void homeShowsTheHomeDataAndTheShopStatistics() throws Exception {
        String mobile = OldFixtures.mobile();
        // Signs in, then opens a store with the returned session so the home screen has a shop to
        // show.
        OldFixtures.get("/wd/store/setup", "SGSESSION=" + OldFixtures.signIn(mobile, "pw"));
        HomeFragment home = new HomeFragment();
        FragmentActivity a = host(home);
        GridView grid = (GridView) home.getView().findViewById(R.id.gv_btn_group);
        // Waits for both the button grid and the shop name, which here is the mobile, since both
        // are filled in after loading.
        assertTrue(await(() -> grid.getAdapter() != null && mobile.equals(text(home, R.id.tv_shop_name))));
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(2, ((SliderLayout) home.getView().findViewById(R.id.slider_banner)).getAdapter().getCount());
        assertEquals("0", text(home, R.id.tv_today_order));
        assertTrue(HaierApplication.getInstance().getHomeData() != null);
        home.getView().findViewById(R.id.ib_preview).performClick();
        // The preview button opens the store-preview URL followed by the user's mid.
        assertEquals(HttpUrl.DORDERO_H5_STORE_PREVIEW + HaierApplication.getInstance().getUserInfo().getMid(), opened(a));
    }

    @Test
    public void homeGridShowsTheServersButtonsAfterTheCachedOnesAlsoOnANewView() throws Exception {
        StubServer.start();
        // Cached home data with no buttons is what the fragment shows before the server answers.
        HaierApplication.getInstance().saveSpByKeyValue(Const.HOME_DATA_LIST, "{\"banner\":[],\"homeBtnList\":[]}");
        HomeFragment home = new HomeFragment();
        FragmentActivity a = host(home);
        GridView grid = (GridView) home.getView().findViewById(R.id.gv_btn_group);
        // The adapter exists straight away with zero items from the cache; the server's four
        // buttons arrive later.
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(await(() -> grid.getAdapter().getCount() == 4));
        // Detaching and attaching rebuild the fragment's view, and the new grid must also get the
        // server's four buttons rather than stay empty.
        a.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        GridView recreated = (GridView) home.getView().findViewById(R.id.gv_btn_group);
        assertTrue(await(() -> recreated.getAdapter() != null && recreated.getAdapter().getCount() == 4));
    }

    @Test
    public void homeDataFailingAfterTheScreenWasLeftOnlyShowsTheToast() throws Exception {
        StubServer.start();
        // Status 500 makes the home-data request fail. The static field is reset in finally so
        // later tests get normal answers.
        ShopApi.homeDataStatus = 500;
        try {
            HomeFragment home = new HomeFragment();
            FragmentActivity a = host(home);
            // Removing the fragment before the answer leaves it with no view. The failure must
            // still show the server-error toast.
            a.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
            assertTrue(await(() -> a.getString(R.string.string_server_error).equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            ShopApi.homeDataStatus = 0;
        }
    }

    @Test
    public void homeKeepsTheStoresCountsOnTheUser() throws Exception {
        OldFixtures.get("/wd/store/setup", "SGSESSION=" + OldFixtures.signIn(OldFixtures.mobile(), "pw"));
        host(new HomeFragment());
        // Store figures arrive asynchronously; a non-null store status shows they have been
        // written onto the cached user.
        assertTrue(await(() -> HaierApplication.getInstance().getUserInfo().getStoreStatus() != null));
        UserModel user = HaierApplication.getInstance().getUserInfo();
        // Profit, getAccumulatedPv and order count are all "0" for a store that was just opened.
        assertEquals("0 0 0", user.getAccumulatedProfit() + " " + user.getAccumulatedPv() + " " + user.getAccumulatedOrder());
    }

    @Test
    public void myShowsTheMaskedMobileAndTheCachedProfileRows() throws Exception {
        String mobile = OldFixtures.mobile();
        OldFixtures.signIn(mobile, "pw");
        // Takes the data field of the server's home-data answer and caches it, since the my screen
        // builds its rows from the cached home data.
        String home = JSON.parseObject(OldFixtures.get("/api/home/data", null)[0]).getString("data");
        HaierApplication.getInstance().saveHomeData(JSON.parseObject(home, HomeDataModel.class));
        MyFragment my = new MyFragment();
        FragmentActivity a = host(my);
        // The middle four digits are masked: for 13800000001 the label reads 138****0001.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(my, R.id.tv_my_account_info_));
        assertEquals(4, ((ListView) my.getView().findViewById(R.id.lv_my_info)).getAdapter().getCount());
        my.getView().findViewById(R.id.rl_my_shop).performClick();
        assertEquals(HttpUrl.DORDERO_H5_SHOP_INFO, opened(a));
        my.getView().findViewById(R.id.rl_my_grade).performClick();
        // The grade row starts an ACTION_VIEW intent rather than the web screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void categoryGridShowsTheModelsItWasGiven() {
        ArrayList<CategoryModel> list = new ArrayList<>();
        for (String name : new String[]{"家电", "家居"}) {
            CategoryModel m = new CategoryModel();
            m.setName(name);
            list.add(m);
        }
        // The first argument is null, and the fragment takes its cells from the list it is given.
        CategoryItemFragment category = CategoryItemFragment.newInstance(null, list);
        host(category);
        GridView grid = (GridView) category.getView().findViewById(R.id.gv_category);
        assertEquals(2, grid.getAdapter().getCount());
        // Builds cell 1 straight from the adapter to check that its label comes from the second
        // model.
        TextView cell = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_btn_name);
        assertEquals("家居", cell.getText().toString());
    }
}
