/*
 * Starts the app the way a device launcher does and checks its first screen, then checks the page
 * the Cordova host loads. The launcher test asks the package manager for the launch intent, loads
 * the activity class that intent names and builds it with Robolectric. Before asserting, it runs
 * the work queued on the main looper. It then expects MainActivity with HomeFragment as its first
 * fragment and the home tab drawn selected. show and collect walk the window's view tree depth
 * first and print what is visible; both tests use them.
 */
package com.dordero.shunguang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dordero.shunguang.view.activity.MainActivity;
import com.dordero.shunguang.view.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the README's start command runs these and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcher() throws Exception {
        // The stub server starts before the activity is built, so requests the first screen makes
        // during setup get answers.
        server.StubServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is taken from the launch intent rather than named here, so the test follows
        // whatever the manifest marks as the launcher; the check below then requires it to be
        // MainActivity.
        Activity main = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs posted tasks, so fragments and UI updates queued during setup are in place before
        // any text is read.
        shadowOf(main.getMainLooper()).idle();
        List<String> texts = show(main);
        assertTrue(main instanceof MainActivity);
        assertTrue(((MainActivity) main).getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        assertEquals(main.getString(R.string.tab_text_home), text(main, R.id.home_textview));
        // Both tab labels must be among the visible texts, not merely present in the layout.
        assertTrue(texts.contains(text(main, R.id.category_textview)) && texts.contains(text(main, R.id.member_textview)));
        assertEquals(main.getResources().getColor(R.color.bottom_blue), ((TextView) main.findViewById(R.id.home_textview)).getCurrentTextColor());
    }

    @Test
    public void cordovaHost() {
        Activity host = new CordovaHost().activity;
        shadowOf(host.getMainLooper()).idle();
        assertTrue(show(host).contains("file:///android_asset/www/index.html"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Prints the texts (and web pages) the screen shows, in order. */
    static List<String> show(Activity a) {
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        System.out.println("== " + a.getClass().getName() + ": " + texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!v.isShown()) return;
        // A WebView is also a ViewGroup, so its URL is recorded before any texts of its children.
        if (v instanceof WebView) texts.add(shadowOf((WebView) v).getLastLoadedUrl());
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
