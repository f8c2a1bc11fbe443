/*
 * Exercises the profile screens under Robolectric against StubServer, which is started before each
 * test: gender, password, nickname and email editing, shop set-up and the more-apps grid. Most
 * tests sign in through OldFixtures, act on a screen, then confirm the change in the user cached
 * by HaierApplication and in what the server returns to a fresh log-in. Saves that wait on a
 * request are checked by polling with await until the screen finishes. The shop set-up tests also
 * read which screen is started next, and resume the screen to make it check the store again.
 */
package com.dordero.view.activity;

import static com.dordero.OldFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dordero.OldFixtures;
import com.dordero.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.model.HomeAppModel;
import com.dordero.shunguang.base.model.UserModel;
import com.dordero.shunguang.base.util.Const;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.view.activity.HWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.StubServer;

/** The older version's profile, password, gender, shop set-up and more-apps screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldProfileScreensTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    /**
     * Logs in with a direct GET and returns the first element of the result, the answer text that
     * callers search for a success flag or parse as JSON.
     */
    private static String loginAnswer(String mobile, String password) throws Exception {
        return OldFixtures.get("/api/user/login?userName=" + mobile + "&password=" + password, null)[0];
    }

    @Test
    public void editGenderPreselectsTheUsersGenderAndReturnsTheNewOne() throws Exception {
        OldFixtures.signIn(OldFixtures.mobile(), "pw");
        ActivityController<EditGenderActivity> c = Robolectric.buildActivity(EditGenderActivity.class).setup();
        EditGenderActivity gender = c.get();
        // A freshly signed-in user is expected to have the secret option preselected.
        assertTrue(((RadioButton) gender.findViewById(R.id.radio_secret)).isChecked());
        // Preselecting the user's gender must not close the screen.
        assertTrue(!gender.isFinishing());
        ((RadioButton) gender.findViewById(R.id.radio_woman)).setChecked(true);
        // Checking another option closes the screen at once, returning RESULT_OK with 2 for the
        // woman option in the "gender" extra.
        assertTrue(gender.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gender).getResultCode());
        assertEquals(2, shadowOf(gender).getResultIntent().getIntExtra("gender", -1));
    }

    @Test
    public void editPasswordChangesItOnTheServerAndSignsOut() throws Exception {
        String mobile = OldFixtures.mobile();
        OldFixtures.signIn(mobile, "pw1");
        EditPasswordActivity edit = Robolectric.setupActivity(EditPasswordActivity.class);
        ((EditText) edit.findViewById(R.id.edt_old_password)).setText("pw1");
        ((EditText) edit.findViewById(R.id.edt_new_password)).setText("pw2");
        ((EditText) edit.findViewById(R.id.edt_confirm_new_password)).setText("pw3");
        // all three hold text, though none was typed into with focus
        assertTrue(edit.findViewById(R.id.tv_next).isEnabled());
        // The new and confirm fields differ (pw2 against pw3), so the click must stop at the
        // mismatch toast.
        edit.findViewById(R.id.tv_next).performClick();
        assertEquals(edit.getString(R.string.string_update_input_password_different), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edt_confirm_new_password)).setText("pw2");
        // The fields now match, so the change goes to the server and the screen finishes when it
        // answers.
        edit.findViewById(R.id.tv_next).performClick();
        assertTrue(await(edit::isFinishing));
        assertEquals(edit.getString(R.string.string_success_modify), ShadowToast.getTextOfLatestToast());
        // A successful password change signs the user out, leaving no cached user.
        assertNull(HaierApplication.getInstance().getUserInfo());
        assertTrue(loginAnswer(mobile, "pw2").contains("\"success\":true"));
    }

    @Test
    public void editProfileSavesTheNicknameOnTheServerAndInTheCachedUser() throws Exception {
        String mobile = OldFixtures.mobile();
        OldFixtures.signIn(mobile, "pw");
        // The "type" extra picks which field this shared edit screen edits: 2 shows the nickname
        // title, and 3 in the next test edits the email.
        MyProfileEditActivity edit = Robolectric.buildActivity(MyProfileEditActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        assertEquals(edit.getString(R.string.string_text_nickname), ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.edt_nick)).setText("Nick");
        edit.findViewById(R.id.tv_next).performClick();
        assertTrue(await(edit::isFinishing));
        assertEquals("Nick", HaierApplication.getInstance().getUserInfo().getNickName());
        // nickName is read from the data object of a fresh log-in answer, so the change is
        // confirmed on the server and not only in the cache.
        assertEquals("Nick", JSON.parseObject(loginAnswer(mobile, "pw")).getJSONObject("data").getString("nickName"));
    }

    @Test
    public void editProfileSavesAnEmailOutsideDotCom() throws Exception {
        String mobile = OldFixtures.mobile();
        OldFixtures.signIn(mobile, "pw");
        MyProfileEditActivity edit = Robolectric.buildActivity(MyProfileEditActivity.class,
                new Intent().putExtra("type", 3)).setup().get();
        ((EditText) edit.findViewById(R.id.edt_nick)).setText("nick@mail.org");
        // An address ending in .org must pass the screen's email check and be saved in both
        // places.
        edit.findViewById(R.id.tv_next).performClick();
        assertTrue(await(edit::isFinishing));
        assertEquals("nick@mail.org", HaierApplication.getInstance().getUserInfo().getEmail());
        assertEquals("nick@mail.org", JSON.parseObject(loginAnswer(mobile, "pw")).getJSONObject("data").getString("email"));
    }

    @Test
    public void setUpShopOpensTheSetUpPageThenGoesToMainOnceTheStoreIsOpen() throws Exception {
        // signIn returns the session id, which is later sent as the SGSESSION cookie.
        String session = OldFixtures.signIn(OldFixtures.mobile(), "pw");
        ActivityController<SetUpShopActivity> c = Robolectric.buildActivity(SetUpShopActivity.class).setup();
        SetUpShopActivity shop = c.get();
        shop.findViewById(R.id.setupshop_setupshop).performClick();
        Intent page = shadowOf(shop).getNextStartedActivity();
        assertEquals(HWebviewActivity.class.getName(), page.getComponent().getClassName());
        // The set-up button opens HWebviewActivity with the set-up-store URL under this extra key.
        assertEquals(HttpUrl.DORDERO_H5_SETUP_STORE, page.getStringExtra("com.galdarix.webview.url"));
        // Opening the page leaves this screen running, so it can check the store again when it
        // resumes.
        assertTrue(!shop.isFinishing());

        // Opens the store on the server directly, as the web page would.
        OldFixtures.get("/wd/store/setup", "SGSESSION=" + session);
        // Pausing and resuming makes the screen check again; with the store now open, it starts
        // MainActivity and finishes.
        c.pause().resume();
        assertTrue(await(shop::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        UserModel user = HaierApplication.getInstance().getUserInfo();
        // The refreshed user holds store status 1 and an accumulated order count of "0".
        assertEquals(Integer.valueOf(1), user.getStoreStatus());
        assertEquals("0", user.getAccumulatedOrder());
    }

    @Test
    public void setUpShopWithoutAUserOpensAndSendsTheSetUpToLogin() {
        SetUpShopActivity shop = Robolectric.setupActivity(SetUpShopActivity.class);
        shop.findViewById(R.id.setupshop_setupshop).performClick();
        // With nobody signed in, the same button leads to log-in instead of the web page.
        assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appMoreShowsTheOtherAppsNotYetOnTheHomeScreen() throws Exception {
        OldFixtures.signIn(OldFixtures.mobile(), "pw");
        HomeAppModel decorate = new HomeAppModel();
        decorate.setUrl("wd/store/decorate");
        // The cached home list already holds the decorate app, so the more-apps screen is expected
        // to leave it out.
        HaierApplication.getInstance().saveSpByKeyValue(Const.HOME_APP_LIST, JSON.toJSONString(Collections.singletonList(decorate)));
        AppMoreActivity more = Robolectric.setupActivity(AppMoreActivity.class);
        assertEquals("更多", ((TextView) more.findViewById(R.id.tv_title)).getText().toString());
        GridView grid = (GridView) more.findViewById(R.id.gv_app_more);
        // The adapter is set only after the app list arrives, so the test polls for it.
        assertTrue(await(() -> grid.getAdapter() != null));
        // Exactly one app is expected once the app already on the home screen is left out.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("推广素材", ((HomeAppModel) grid.getAdapter().getItem(0)).getName());
    }
}
