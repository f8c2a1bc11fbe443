/*
 * Drives the account screens of a signed-in user through Robolectric against the StubServer
 * started by the Screens base class. Each test signs in a fresh mobile number through OldFixtures,
 * builds the activity and taps views by id. It then waits for toasts, started intents or
 * finishing, and checks the result both in the app's stored user and in what the server answers to
 * a new log-in. Screens that hand back a result, such as the profile editor and gender picker, are
 * built from the intent the parent started. The profile is paused and resumed so it re-reads the
 * saved user.
 */
package com.dordero.shunguang.view.activity;

import static com.dordero.OldFixtures.await;
import static com.dordero.OldFixtures.get;
import static com.dordero.OldFixtures.mobile;
import static com.dordero.OldFixtures.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.http.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

import server.ShopApi;

/** Password, profile fields, avatar, log-out and shop set-up of a signed-in user against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest extends Screens {

    @Test
    public void changePasswordChecksTheFieldsThenSignsOut() throws Exception {
        String mobile = mobile();
        signIn(mobile, "pw1");
        // The password screen checks its fields in a fixed order: old, then new, then confirm,
        // then that new and confirm match. Only after that does it ask the server. The test fills
        // one field per tap so each toast appears in turn.
        EditPasswordActivity edit = Robolectric.setupActivity(EditPasswordActivity.class);
        click(edit, R.id.tv_next);
        toasted(edit, R.string.string_update_input_old_password);
        type(edit, R.id.edt_old_password, "bad");
        click(edit, R.id.tv_next);
        toasted(edit, R.string.string_update_input_new_password);
        type(edit, R.id.edt_new_password, "pw2");
        click(edit, R.id.tv_next);
        toasted(edit, R.string.string_update_input_confirm_password);
        type(edit, R.id.edt_confirm_new_password, "pw3");
        // all three hold text, though none was typed into with focus
        assertTrue(edit.findViewById(R.id.tv_next).isEnabled());
        click(edit, R.id.tv_next);
        toasted(edit, R.string.string_update_input_password_different);
        type(edit, R.id.edt_confirm_new_password, "pw2");
        click(edit, R.id.tv_next);
        // This toast text, meaning the old password is wrong, comes from the server's answer
        // rather than a string resource, so it is matched as a literal.
        toasted(edit, "原密码错误");
        type(edit, R.id.edt_old_password, "pw1");
        click(edit, R.id.tv_next);
        assertTrue(await(edit::isFinishing));
        toasted(edit, R.string.string_success_modify);
        // A successful change signs the user out locally. The server check below logs in with the
        // new password "pw2" to prove it was stored.
        assertNull(app().getUserInfo());
        assertEquals(mobile, serverUser(mobile, "pw2").getString("mobile"));
    }

    @Test
    public void profileEditsNicknameEmailGenderAndBirthday() throws Exception {
        String mobile = mobile();
        signIn(mobile, "pw");
        // A controller is kept rather than a bare activity so the profile can be paused and
        // resumed later, which is when it shows the edits.
        ActivityController<MyProfileActivity> c = Robolectric.buildActivity(MyProfileActivity.class).setup();
        MyProfileActivity profile = c.get();
        click(profile, R.id.rl_my_nickname);
        // The child editor is built from the exact intent the profile started, so it gets the same
        // extras and opens in nickname mode.
        MyProfileEditActivity edit = Robolectric.buildActivity(MyProfileEditActivity.class,
                started(profile, MyProfileEditActivity.class)).setup().get();
        assertEquals(edit.getString(R.string.string_text_nickname), text(edit, R.id.tv_title));
        type(edit, R.id.edt_nick, "Nick");
        click(edit, R.id.tv_next);
        assertTrue(await(edit::isFinishing));
        click(profile, R.id.rl_my_email);
        MyProfileEditActivity email = Robolectric.buildActivity(MyProfileEditActivity.class,
                started(profile, MyProfileEditActivity.class)).setup().get();
        type(email, R.id.edt_nick, "nick.example");
        click(email, R.id.tv_next);
        toasted(email, R.string.string_email_error);
        type(email, R.id.edt_nick, "nick@mail.com");
        click(email, R.id.tv_next);
        assertTrue(await(email::isFinishing));
        // The edits are saved by the child screens, and the profile only shows them after this
        // resume.
        c.pause().resume();
        assertEquals("Nick", text(profile, R.id.tv_my_nickname));
        assertEquals("nick@mail.com", text(profile, R.id.tv_my_email));

        click(profile, R.id.rl_my_gender);
        Intent ask = started(profile, EditGenderActivity.class);
        EditGenderActivity gender = Robolectric.buildActivity(EditGenderActivity.class, ask).setup().get();
        // The secret option is checked for a user who has never set a gender.
        assertTrue(((RadioButton) gender.findViewById(R.id.radio_secret)).isChecked());
        ((RadioButton) gender.findViewById(R.id.radio_woman)).setChecked(true);
        // Checking a radio button is enough to finish the gender screen with a result; no confirm
        // tap is needed.
        assertTrue(gender.isFinishing());
        // Robolectric does not deliver activity results on its own, so the gender screen's result
        // code and intent are handed to the profile by hand.
        shadowOf(profile).receiveResult(ask, shadowOf(gender).getResultCode(), shadowOf(gender).getResultIntent());
        assertTrue(await(() -> "女".equals(text(profile, R.id.tv_my_gender))));

        click(profile, R.id.rl_my_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May. That is why the profile shows
        // "1990-5-3", with no zero padding.
        picker.getDatePicker().updateDate(1990, 4, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> "1990-5-3".equals(text(profile, R.id.tv_my_birthday))));
        JSONObject user = serverUser(mobile, "pw");
        // The server stores the woman choice as gender "2". The four fields are joined so one
        // assertion checks them all.
        assertEquals("Nick nick@mail.com 2 1990-5-3", user.getString("nickName") + " " + user.getString("email")
                + " " + user.getString("gender") + " " + user.getString("birthday"));
        assertEquals("1990-5-3", app().getUserInfo().getBirthday());
    }

    @Test
    public void anEmailOutsideDotComIsSaved() throws Exception {
        String mobile = mobile();
        signIn(mobile, "pw");
        MyProfileEditActivity email = Robolectric.buildActivity(MyProfileEditActivity.class,
                new Intent().putExtra("type", 3)).setup().get();
        type(email, R.id.edt_nick, "nick@mail.org");
        click(email, R.id.tv_next);
        assertTrue(await(email::isFinishing));
        assertEquals("nick@mail.org", serverUser(mobile, "pw").getString("email"));
    }

    @Test
    public void avatarChangesFromTheHomeTabAndFromTheProfile() throws Exception {
        get("/wd/store/setup", "SGSESSION=" + signIn(mobile(), "pw"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.iv_avatar);
        pickPhoto(main, true);
        toasted(main, R.string.string_success_modify);
        String first = app().getUserInfo().getAvatarImageFileId();
        // The uploaded avatar is stored as a full URL under the server's /file/ path.
        assertTrue(first.startsWith("http://m.shop.example/file/"));

        MyProfileActivity profile = Robolectric.setupActivity(MyProfileActivity.class);
        click(profile, R.id.iv_my_avatar);
        pickPhoto(profile, false);
        assertTrue(await(() -> !first.equals(app().getUserInfo().getAvatarImageFileId())));
        toasted(profile, R.string.string_success_modify);
        // The host prefix is cut off so OldFixtures.get can fetch the uploaded file by path. A
        // non-empty body proves the second upload exists.
        assertTrue(get(app().getUserInfo().getAvatarImageFileId().substring("http://m.shop.example".length()), null)[0].length() > 0);
        assertFalse(profile.isFinishing());
    }

    @Test
    public void profileResumesWhileItsRemoteAvatarIsStillLoading() throws Exception {
        signIn(mobile(), "pw");
        // Port 0 picks a free loopback port. The socket accepts connections but never answers, so
        // a request to it would hang.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            com.dordero.shunguang.base.model.UserModel user = app().getUserInfo();
            user.setAvatarImageFileId("http://127.0.0.1:" + silent.getLocalPort() + "/a.jpg");
            app().setUserInfo(com.alibaba.fastjson.JSON.toJSONString(user));
            long start = System.currentTimeMillis();
            Robolectric.setupActivity(MyProfileActivity.class);
            // The profile must finish set-up within 10 seconds even though its avatar URL never
            // answers, so the image load cannot block the main thread.
            assertTrue(System.currentTimeMillis() - start < 10000);
        }
    }

    @Test
    public void logOutFromTheProfileAndFromSetUpShop() throws Exception {
        signIn(mobile(), "pw");
        // The device list is shared across tests, so only records added after this count are
        // searched.
        int devices = ShopApi.devices.size();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // the main screen registers the device token (device records of the log may come in between)
        assertTrue(await(() -> new ArrayList<>(ShopApi.devices).stream().skip(devices)
                .anyMatch(d -> ((Map<?, ?>) d).containsKey("deviceToken"))));
        MyProfileActivity profile = Robolectric.setupActivity(MyProfileActivity.class);
        click(profile, R.id.rl_my_logout);
        assertTrue(await(profile::isFinishing));
        toasted(profile, R.string.string_out_login);
        // Logging out from the profile also finishes the main screen, not just the profile.
        assertTrue(main.isFinishing());
        assertNull(app().getUserInfo());
        // A second log-out with no user left gives the not-found toast instead of calling the
        // server.
        click(profile, R.id.rl_my_logout);
        toasted(profile, R.string.string_login_no_found);

        signIn(mobile(), "pw");
        SetUpShopActivity shop = Robolectric.setupActivity(SetUpShopActivity.class);
        // On the set-up shop screen, tv_next logs out. Its toast is a literal meaning the user has
        // logged out.
        click(shop, R.id.tv_next);
        assertTrue(await(shop::isFinishing));
        toasted(shop, "已退出登录");
        assertNull(app().getUserInfo());
    }

    @Test
    public void setUpShopWithoutAUserOpensAndSendsTheSetUpToLogin() throws Exception {
        // With nobody signed in, the screen still opens, and its set-up button sends the user to
        // log-in.
        SetUpShopActivity shop = Robolectric.setupActivity(SetUpShopActivity.class);
        click(shop, R.id.setupshop_setupshop);
        started(shop, LoginActivity.class);
    }

    @Test
    public void setUpShopOpensTheH5PagesAndGoesToMainOnceTheStoreIsOpen() throws Exception {
        String session = signIn(mobile(), "pw");
        ActivityController<SetUpShopActivity> c = Robolectric.buildActivity(SetUpShopActivity.class).setup();
        SetUpShopActivity shop = c.get();
        // Waits until the dialog the screen shows while loading the user's store has closed. The
        // screen stays open while the store is not yet set up.
        assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(shop.isFinishing());
        click(shop, R.id.setupshop_buyshop);
        assertEquals(HttpUrl.DORDERO_H5_ADD_STORE_PRODUCT,
                started(shop, HWebviewActivity.class).getStringExtra("com.galdarix.webview.url"));
        click(shop, R.id.setupshop_setupshop);
        assertEquals(HttpUrl.DORDERO_H5_SETUP_STORE, started(shop, HWebviewActivity.class).getStringExtra("com.galdarix.webview.url"));

        // the set-up page opens the store for the session user
        get("/wd/store/setup", "SGSESSION=" + session);
        // The screen checks the store only on resume. Once the store is open it starts the main
        // screen, finishes itself and saves store status 1.
        c.pause().resume();
        started(shop, MainActivity.class);
        assertTrue(shop.isFinishing());
        assertEquals(Integer.valueOf(1), app().getUserInfo().getStoreStatus());
        // After a local logout the same button leads to log-in again.
        app().logout();
        click(shop, R.id.setupshop_setupshop);
        started(shop, LoginActivity.class);
    }
}
