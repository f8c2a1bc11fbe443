/*
 * Checks MainActivity's tab screen: the two-press back exit, the unread badge on the member tab,
 * how HomeFragment and MyFragment are restored after recreation, and that results of screens
 * started from the category tab's web page reach only that page's bridge. tearDown resets the
 * static unread count and lets background requests settle so their answers do not spill into the
 * next test.
 */
package com.dordero.shunguang.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dordero.shunguang.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.jsapi.JsBindingWidget;
import com.dordero.shunguang.view.fragment.HomeFragment;
import com.dordero.shunguang.view.fragment.HomeFragmentTest;
import com.dordero.shunguang.view.fragment.MyFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        // unreadNum is static on HaierApplication, so each test's value would otherwise carry
        // over.
        HaierApplication.unreadNum = 0;
        Thread.sleep(500); // requests still running (shop info, regions) answer before the next test
        // Idling after the wait runs the callbacks those requests posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backTwiceExitsAndTheTabShowsUnreadMessages() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The first back press is consumed and only shows the exit toast; the second one finishes
        // the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.string_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        BGABadgeImageView my = (BGABadgeImageView) main.findViewById(R.id.member_imageview);
        HaierApplication.unreadNum = 2;
        // refreshMessage reads HaierApplication.unreadNum and the badge changes once the main
        // looper is idled: 2 shows it, 0 hides it.
        main.refreshMessage();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(my.isShowBadge());
        HaierApplication.unreadNum = 0;
        main.refreshMessage();
        shadowOf(main.getMainLooper()).idle();
        assertFalse(my.isShowBadge());
    }

    @Test
    public void aRecreatedScreenShowsItsRestoredHomeAndCropsThePhotoTakenBefore() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Switching to the member tab first adds MyFragment, so both fragments exist when the
        // activity is recreated.
        c.get().findViewById(R.id.member_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((HomeFragment) c.get().getSupportFragmentManager().findFragmentByTag(c.get().getString(R.string.tab_text_home))).cameraPath = "/sdcard/time1.jpg";
        // The cameraPath set on the home fragment must survive recreation, since the crop request
        // below is built from it.
        MainActivity main = c.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment || f instanceof MyFragment) shown.append(f.getClass().getSimpleName()).append(f.isHidden() ? "- " : "+ ");
        // After recreation the restored HomeFragment is shown and MyFragment hidden; "+" marks a
        // shown fragment and "-" a hidden one.
        assertEquals("HomeFragment+ MyFragment- ", shown.toString());
        // Choosing the member tab again must reuse the restored MyFragment, so the count stays at
        // 2 instead of a duplicate being added.
        main.findViewById(R.id.member_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int tabs = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment || f instanceof MyFragment) tabs++;
        assertEquals(2, tabs);
        // A result with code 201 starts the crop screen for result on the file URL built from the
        // restored cameraPath.
        main.onActivityResult(201, Activity.RESULT_OK, new Intent());
        assertEquals("file:///sdcard/time1.jpg", shadowOf(main).getNextStartedActivityForResult().intent.getDataString());
    }

    @Test
    public void resultsOfScreensTheCategoryPageStartedReachItsBridgeOnly() throws Exception {
        HomeFragmentTest.shopUser();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.category_layout).performClick();
        shadowOf(main.getMainLooper()).idle();
        ShadowWebView page = shadowOf((WebView) main.findViewById(R.id.wv_main));
        ((JsBindingWidget) page.getJavascriptInterface("jsbinding_widget")).share(3, "店", "好店", "http://m.shop.example/s", null);
        // The widget starts ShareActivity for result from MainActivity, so the result reaches the
        // activity, which must route it to the category page's bridge.
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        Intent failed = new Intent().putExtra("code", 0);
        // A result whose "code" extra is 0 is expected to give 'ERROR' for share id 3.
        shadowOf(main).receiveResult(share.intent, 106, failed);
        assertEquals("javascript:hdk.fireResult(3,'ERROR')", page.getLastLoadedUrl());
        // A share started by the home tab's own button gets its result, even with code 1, without
        // touching the category page, whose last URL still shows the earlier ERROR.
        main.findViewById(R.id.home_layout).performClick();
        main.findViewById(R.id.ib_share).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 106, failed.putExtra("code", 1));
        assertEquals("javascript:hdk.fireResult(3,'ERROR')", page.getLastLoadedUrl());
    }
}
