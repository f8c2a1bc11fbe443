/*
 * Tests the "my" tab of the main screen, for a store user and for a logged-out user. myTab starts
 * the main screen and taps the member tab. The tests then check the masked account, the list of
 * rows with its unread badge, and which screen each row opens, reading each started intent through
 * HomeFragmentTest.opened. The unread count is a static field on HaierApplication, so it is set
 * before the tab is built and reset in tearDown.
 */
package com.dordero.shunguang.view.fragment;

import static com.dordero.OldFixtures.await;
import static com.dordero.shunguang.view.fragment.HomeFragmentTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.shunguang.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // unreadNum is static and would otherwise light the badge in later tests.
        HaierApplication.unreadNum = 0;
        Thread.sleep(500); // requests still running (shop info, regions) answer before the next test
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity myTab() {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.member_layout).performClick();
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    @Test
    public void showsTheMaskedAccountTheProfileRowsWithTheBadgeAndItsPages() throws Exception {
        String mobile = HomeFragmentTest.shopUser();
        HaierApplication.unreadNum = 3;
        Activity main = myTab();
        // The masked account keeps the first three and the last four digits of an 11-digit number.
        // For example, 13800001234 becomes 138****1234.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7),
                ((TextView) main.findViewById(R.id.tv_my_account_info_)).getText().toString());
        ListView list = (ListView) main.findViewById(R.id.lv_my_info);
        // The list is filled only once home data has loaded, so both are waited for.
        assertTrue(await(() -> HaierApplication.getInstance().getHomeData() != null && list.getAdapter() != null));
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("消息中心", ((TextView) row.findViewById(R.id.fragment_my_lv_tv)).getText().toString());
        // Row 0 shows the badge because unreadNum is 3. Row 1 has no badge.
        assertEquals(View.VISIBLE, row.findViewById(R.id.fragment_my_lv_tv_num).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.fragment_my_lv_tv_num).getVisibility());
        main.findViewById(R.id.rl_my_withdraw).performClick();
        assertEquals(".view.activity.HWebviewActivity " + HttpUrl.DORDERO_H5_WITHDRAW_DEPOSIT, opened());
        main.findViewById(R.id.rl_my_shop).performClick();
        assertEquals(".view.activity.HWebviewActivity " + HttpUrl.DORDERO_H5_SHOP_INFO, opened());
        main.findViewById(R.id.rl_my_account).performClick();
        assertEquals(".view.activity.MyProfileActivity null", opened());
        main.findViewById(R.id.rl_my_grade).performClick();
        // The grade row starts an ACTION_VIEW intent for the app store page. This is read from the
        // application's shadow, the same as in opened.
        Intent grade = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://app.qq.com/#id=detail&appid=YOUR_APP_ID", grade.getAction() + " " + grade.getData());
    }

    @Test
    public void loggedOutShowsNotLoggedInAndTheGuardsLeadToTheGuide() {
        Activity main = myTab();
        // The logged-out label is a separate view, tv_my_account_info, without the trailing
        // underscore of the masked account view.
        assertEquals("未登陆", ((TextView) main.findViewById(R.id.tv_my_account_info)).getText().toString());
        for (int id : new int[]{R.id.rl_my_account, R.id.rl_my_withdraw, R.id.rl_my_shop}) {
            main.findViewById(id).performClick();
            assertEquals(".view.activity.GuideActivity null", opened());
        }
        MyFragment my = new MyFragment();
        // For short inputs, "Alice" becomes "A****ice", "Bo" becomes "B****", and "1" is returned
        // unchanged.
        assertEquals("A****ice B**** 1", my.mobilePhoneHide("Alice") + " " + my.mobilePhoneHide("Bo") + " " + my.mobilePhoneHide("1"));
    }
}
