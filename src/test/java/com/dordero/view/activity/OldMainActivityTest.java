/*
 * Runs MainActivity under Robolectric, switches tabs by clicking their layouts and reads which
 * fragment is visible once the main looper has been drained. The first test walks through the
 * tabs, a share call made through the web tab's JavaScript bridge and the result that call gets
 * back, then the double back press that closes the screen. The second test recreates the activity
 * and checks which fragments are shown or hidden and that a camera path survives recreation.
 */
package com.dordero.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dordero.OldFixtures;
import com.dordero.R;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.jsapi.JsBindingWidget;
import com.dordero.shunguang.view.fragment.HWebViewFragment;
import com.dordero.view.fragment.HomeFragment;
import com.dordero.view.fragment.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.StubServer;

/** The older version's main screen: its three tabs, its web tab's results and the double back press. */
@RunWith(RobolectricTestRunner.class)
public class OldMainActivityTest {

    /**
     * Idles the main looper first so the fragment transactions posted by a click are applied.
     * Returns the class of the first visible fragment, or null when none is visible.
     */
    private static Class<?> shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f.getClass();
        return null;
    }

    @Test
    public void theTabsSwitchFragmentsAndTheWebTabNeedsASignedInUser() throws Exception {
        StubServer.start();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(HomeFragment.class, shown(main));
        main.findViewById(R.id.category_layout).performClick();
        // With no signed-in user, the web tab opens the guide instead of switching fragments.
        assertEquals(GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        OldFixtures.signIn(OldFixtures.mobile(), "pw");
        main.findViewById(R.id.category_layout).performClick();
        assertEquals(HWebViewFragment.class, shown(main));
        assertEquals(HttpUrl.DORDERO_H5_ADD_STORE_PRODUCT, HWebViewFragment.WebViewUrl);
        ShadowWebView page = shadowOf((WebView) main.findViewById(R.id.wv_main));
        ((JsBindingWidget) page.getJavascriptInterface("jsbinding_widget")).share(3, "店", "好店", "http://m.shop.example/s", null);
        // Sends back request code 106 with extra code 0. The fragment is then expected to load a
        // javascript: URL reporting 'ERROR' for callback id 3.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 106, new Intent().putExtra("code", 0));
        assertEquals("javascript:hdk.fireResult(3,'ERROR')", page.getLastLoadedUrl());
        main.findViewById(R.id.member_layout).performClick();
        assertEquals(MyFragment.class, shown(main));
        main.findViewById(R.id.home_layout).performClick();
        assertEquals(HomeFragment.class, shown(main));

        // The first back press is consumed and only shows the exit toast; the second press must
        // finish the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.string_exit_app), ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRecreatedScreenShowsItsRestoredHomeAndCropsThePhotoTakenBefore() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Switching to the member tab hides home, and home's cameraPath is set as if a photo had
        // been taken before recreation.
        c.get().findViewById(R.id.member_layout).performClick();
        ((HomeFragment) c.get().getSupportFragmentManager().findFragmentByTag(c.get().getString(R.string.tab_text_home))).cameraPath = "/sdcard/time1.jpg";
        // recreate saves and restores the instance state, so the fragments and the camera path
        // must survive that round trip.
        MainActivity main = c.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            shown.append(f.getClass().getSimpleName()).append(f.isHidden() ? "- " : "+ ");
        // '+' marks a shown fragment and '-' a hidden one. Home is expected to be shown after
        // recreation, even though the member tab was selected before it.
        assertEquals("HomeFragment+ MyFragment- ", shown.toString());
        // Request code 201 with RESULT_OK is treated as the camera result, and the screen starts a
        // crop of the kept path as a file URI.
        main.onActivityResult(201, Activity.RESULT_OK, new Intent());
        assertEquals("file:///sdcard/time1.jpg", shadowOf(main).getNextStartedActivityForResult().intent.getDataString());
    }
}
