/*
 * Drives the account screens through their real views against the ShopApi server: password and
 * third-party log-in on LoginActivity, RegisterActivity, FindPasswordActivity and
 * BindMobileActivity. Each test makes fresh mobiles with mobile(), seeds users through ShopApi or
 * signIn, then types into fields, clicks buttons and checks the toast, the activity started next
 * and what the application or server now holds. Failures are walked in the order each screen
 * checks its fields, so each field is filled only after its own missing-field toast has been seen.
 * SMS codes are read back from ShopApi.lastSmsCode and image codes come from imageCode.
 */
package com.dordero.shunguang.view.activity;

import static com.dordero.OldFixtures.await;
import static com.dordero.OldFixtures.get;
import static com.dordero.OldFixtures.mobile;
import static com.dordero.OldFixtures.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dordero.shunguang.R;
import com.dordero.shunguang.base.model.UserModel;
import com.dordero.shunguang.base.util.EnCodeUtils;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import server.ShopApi;

/** Log-in (password, WeChat/QQ/Weibo), register, find password and bind mobile against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends Screens {

    @Test
    public void passwordLoginGoesToSetUpShopOrToMainForAStoreOwner() throws Exception {
        // Two fresh mobiles: one user is left without a shop and the other gets one, so both
        // branches after log-in are covered.
        String shopless = mobile(), owner = mobile();
        ShopApi.addUser(shopless, "pw1");
        get("/wd/store/setup", "SGSESSION=" + signIn(owner, "pw2"));
        // The owner's sign-in is dropped so the login screen starts with nobody signed in.
        app().logout();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The screen checks the username first, then the password, and only a filled-in form
        // reaches the server, whose refusal comes back as its own message.
        click(login, R.id.btn_login);
        toasted(login, R.string.string_input_username);
        type(login, R.id.edt_username, shopless);
        click(login, R.id.btn_login);
        toasted(login, R.string.string_input_password);
        type(login, R.id.edt_password, "bad");
        click(login, R.id.btn_login);
        toasted(login, "用户名或密码错误");
        type(login, R.id.edt_password, "pw1");
        click(login, R.id.btn_login);
        // A user without a shop lands on SetUpShopActivity, and the login screen finishes.
        started(login, SetUpShopActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(shopless, app().getUserInfo().getMobile());
        // After a successful log-in no password is kept in preferences: DORDERO_PASSWORD reads
        // back as an empty string.
        assertEquals("", app().getSpByKey("DORDERO_PASSWORD"));
        // The API token arrives in the background after log-in, so it is polled for rather than
        // read at once.
        assertTrue(await(() -> !app().getApiToken().isEmpty()));

        login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edt_username, owner);
        type(login, R.id.edt_password, "pw2");
        click(login, R.id.btn_login);
        started(login, MainActivity.class);
        // getStoreStatus returns a boxed value, so the expected 1 is compared as an Integer.
        assertEquals(Integer.valueOf(1), app().getUserInfo().getStoreStatus());
    }

    @Test
    public void weChatQqAndWeiboSignInThenLogInWithTheServer() throws Exception {
        // auth is the authorization the third-party sign-in reports and info the profile; info
        // holds both the WeChat keys (nickname, headimgurl) and the QQ/Weibo keys (screen_name,
        // profile_image_url), so one map serves all three buttons.
        Map<String, String> auth = new HashMap<>(), info = new HashMap<>();
        info.put("nickname", "Wei");
        info.put("headimgurl", "http://m.shop.example/wx.png");
        info.put("screen_name", "Scr");
        info.put("profile_image_url", "http://m.shop.example/qq.png");
        info.put("access_token", "t");
        auth.put("access_token", "t");
        int[] buttons = {R.id.btn_login_wechat, R.id.btn_login_qq, R.id.btn_login_weibo};
        for (int i = 0; i < 3; i++) {
            // GuideActivity is opened first so the test can check that a third-party log-in
            // finishes it too.
            GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
            // A new uid each round makes each sign-in a new server user, which is why every round
            // ends on SetUpShopActivity.
            auth.put("uid", "id" + mobile());
            // Presets the authorization and profile that the next third-party log-in through
            // UMShareAPI hands back to the screen.
            UMShareAPI.setLoginResult(auth, info);
            LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
            click(login, buttons[i]);
            started(login, SetUpShopActivity.class);
            assertTrue(guide.isFinishing());
            UserModel user = app().getUserInfo();
            // Round 0 is WeChat, which takes nickname and headimgurl; QQ and Weibo take
            // screen_name and profile_image_url, giving "Scr" and the qq.png URL.
            assertEquals(i == 0 ? "Wei" : "Scr", user.getNickName());
            // The avatar URL is stored encoded through EnCodeUtils.StringToCode, not as given.
            assertEquals(EnCodeUtils.StringToCode(i == 0 ? "http://m.shop.example/wx.png" : "http://m.shop.example/qq.png"),
                    user.getAvatarImageFileId());
        }

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // An authorization with a uid but no profile is expected to give the profile-error toast.
        UMShareAPI.setLoginResult(auth, null);
        click(login, R.id.btn_login_qq);
        toasted(login, R.string.string_oauth_info_error);
        // An empty uid is treated as a failed authorization.
        auth.put("uid", "");
        click(login, R.id.btn_login_qq);
        toasted(login, R.string.string_oauth_error);
        // A null authorization is read as the user cancelling.
        UMShareAPI.setLoginResult(null, null);
        click(login, R.id.btn_login_wechat);
        toasted(login, R.string.string_oauth_canel);
    }

    @Test
    public void thirdPartyNameAndIconWithUrlCharactersReachTheServerWhole() throws Exception {
        Map<String, String> auth = new HashMap<>(), info = new HashMap<>();
        auth.put("uid", "id" + mobile());
        // The token, nickname and icon URL contain &, +, spaces and ?, which change meaning in a
        // query or form body unless encoded; the assertions check they come back unchanged.
        auth.put("access_token", "t&1");
        info.put("nickname", "Wei & 小明+1");
        info.put("headimgurl", "http://m.shop.example/wx.png?s=1&t=2");
        Robolectric.setupActivity(GuideActivity.class);
        UMShareAPI.setLoginResult(auth, info);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.btn_login_wechat);
        started(login, SetUpShopActivity.class);
        assertEquals("Wei & 小明+1", app().getUserInfo().getNickName());
        assertEquals(EnCodeUtils.StringToCode("http://m.shop.example/wx.png?s=1&t=2"), app().getUserInfo().getAvatarImageFileId());
        // The preset is set through a static call, so it is cleared here before later tests can
        // pick it up.
        UMShareAPI.setLoginResult(null, null);
    }

    @Test
    public void aPasswordWithUrlCharactersRegistersAndLogsInAndIsNotKept() throws Exception {
        // The password holds &, +, a space and #, each of which is altered or cut off in an
        // unencoded URL or form body.
        String mobile = mobile(), password = "p&w+1 #2";
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        // The image code has to be filled in before the SMS code can be requested; imageCode reads
        // it from the btn_val image.
        type(reg, R.id.edt_val, imageCode(reg, R.id.btn_val));
        type(reg, R.id.edt_username, mobile);
        click(reg, R.id.btn_captcha);
        toasted(reg, R.string.string_captcha_get_success);
        type(reg, R.id.edt_password, password);
        type(reg, R.id.edt_captcha, ShopApi.lastSmsCode(mobile));
        ((CheckBox) reg.findViewById(R.id.ck_agree)).setChecked(true);
        click(reg, R.id.btn_register);
        // registering logs in with the same password
        started(reg, SetUpShopActivity.class);
        assertEquals(mobile, app().getUserInfo().getMobile());
        // As with password log-in, registering leaves no password in preferences.
        assertEquals("", app().getSpByKey("DORDERO_PASSWORD"));

        // Logging out and back in with the same password shows the server stored it exactly.
        app().logout();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edt_username, mobile);
        type(login, R.id.edt_password, password);
        click(login, R.id.btn_login);
        started(login, SetUpShopActivity.class);
        assertEquals(mobile, app().getUserInfo().getMobile());
    }

    @Test
    public void registerWithAvatarThenLogsIn() throws Exception {
        String mobile = mobile();
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        // The SMS request checks the image code first, then that the mobile is valid ("123" is
        // refused), and only then sends the code.
        click(reg, R.id.btn_captcha);
        toasted(reg, R.string.string_val_code_not_available);
        type(reg, R.id.edt_val, imageCode(reg, R.id.btn_val));
        type(reg, R.id.edt_username, "123");
        click(reg, R.id.btn_captcha);
        toasted(reg, R.string.string_mobile_is_empty);
        type(reg, R.id.edt_username, mobile);
        click(reg, R.id.btn_captcha);
        toasted(reg, R.string.string_captcha_get_success);
        Button sms = reg.findViewById(R.id.btn_captcha);
        // While the countdown runs the SMS button is disabled and its text ends in seconds left.
        assertTrue(!sms.isEnabled() && sms.getText().toString().endsWith("秒"));
        // Advancing the main looper by 60 seconds runs the countdown out; the button is then
        // enabled again with the re-send text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(sms.isEnabled());
        assertEquals(reg.getString(R.string.string_re_post_captcha), sms.getText().toString());

        // Tapping the avatar starts the photo pick, which pickPhoto then completes for the
        // register screen.
        click(reg, R.id.iv_avatar);
        pickPhoto(reg, false);
        type(reg, R.id.edt_password, "pw");
        // Registering checks the SMS code field, then the agreement box, and only then does the
        // server refuse the wrong code "x" with its message.
        click(reg, R.id.btn_register);
        toasted(reg, R.string.string_captcha_not_available);
        type(reg, R.id.edt_captcha, "x");
        click(reg, R.id.btn_register);
        toasted(reg, R.string.string_agree_register);
        ((CheckBox) reg.findViewById(R.id.ck_agree)).setChecked(true);
        click(reg, R.id.btn_register);
        toasted(reg, "短信验证码错误");
        type(reg, R.id.edt_captcha, ShopApi.lastSmsCode(mobile));
        click(reg, R.id.btn_register);
        started(reg, SetUpShopActivity.class);
        UserModel user = app().getUserInfo();
        assertEquals(mobile, user.getMobile());
        // The picked avatar is uploaded during registration, so the user's avatar id is a file URL
        // on the shop host.
        assertTrue(user.getAvatarImageFileId().startsWith("http://m.shop.example/file/"));
    }

    /**
     * Depth-first search of a view tree for the first ListView, returning null when there is none;
     * the tests use it on the register window's decor view both to find the dialog's list and to
     * tell that the dialog has gone.
     */
    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        // The loop condition also guards the cast, so a plain View with no children ends its
        // branch with null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    @Test
    public void aRegisteredMobileGetsTheAlreadyRegisteredDialog() throws Exception {
        String mobile = mobile();
        // The mobile is registered beforehand so the SMS request will be refused.
        ShopApi.addUser(mobile, "pw");
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        ImageButton image = reg.findViewById(R.id.btn_val);
        type(reg, R.id.edt_username, mobile);
        type(reg, R.id.edt_val, imageCode(reg, R.id.btn_val));
        // Clearing the drawable makes the later non-null check proof that a fresh image code was
        // loaded.
        image.setImageDrawable(null);
        click(reg, R.id.btn_captcha);
        // the refusal (1102) brings the dialog and a new image code
        assertTrue(await(() -> image.getDrawable() != null && list(reg.getWindow().getDecorView()) != null));
        ListView rows = list(reg.getWindow().getDecorView());
        // The list has one header view, so the three options sit at positions 1 to 3.
        assertEquals(1, rows.getHeaderViewsCount());
        assertEquals("[立即登录, 找回密码, 取消]", "[" + rows.getItemAtPosition(1) + ", " + rows.getItemAtPosition(2)
                + ", " + rows.getItemAtPosition(3) + "]");
        // 取消 clears the kept mobile and closes the dialog
        app().saveSpByKeyValue("tempMobile", mobile);
        // Position 3 is clicked with no view and id 0; the one-second idle gives the dialog's
        // close time to run.
        rows.performItemClick(null, 3, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", app().getSpByKey("tempMobile"));
        assertTrue(list(reg.getWindow().getDecorView()) == null);
        // 找回密码 keeps the mobile and opens find password; 立即登录 keeps it and goes back to log in
        type(reg, R.id.edt_val, imageCode(reg, R.id.btn_val));
        click(reg, R.id.btn_captcha);
        assertTrue(await(() -> list(reg.getWindow().getDecorView()) != null));
        ListView again = list(reg.getWindow().getDecorView());
        again.performItemClick(null, 2, 0);
        assertEquals(mobile, app().getSpByKey("tempMobile"));
        started(reg, FindPasswordActivity.class);
        // tempMobile is blanked between the two options so the next check proves that 立即登录 itself
        // saved it.
        app().saveSpByKeyValue("tempMobile", "");
        again.performItemClick(null, 1, 0);
        assertEquals(mobile, app().getSpByKey("tempMobile"));
        // 立即登录 finishes the register screen, which returns to log-in.
        assertTrue(reg.isFinishing());
    }

    @Test
    public void findPasswordSetsTheNewPasswordThenShowsSuccess() throws Exception {
        String mobile = mobile();
        ShopApi.addUser(mobile, "old");
        // FindPasswordActivity fills its mobile field from the tempMobile preference, the one the
        // register dialog keeps.
        app().saveSpByKeyValue("tempMobile", mobile);
        FindPasswordActivity find = Robolectric.setupActivity(FindPasswordActivity.class);
        assertEquals(mobile, text(find, R.id.edt_mobile));
        type(find, R.id.edt_val, imageCode(find, R.id.btn_val));
        click(find, R.id.btn_captcha);
        toasted(find, R.string.string_captcha_get_success);
        // Next checks the SMS code before the password, and sends both only when both are filled.
        click(find, R.id.btn_next);
        toasted(find, R.string.string_captcha_not_available);
        type(find, R.id.edt_captcha, ShopApi.lastSmsCode(mobile));
        click(find, R.id.btn_next);
        toasted(find, R.string.string_input_password);
        type(find, R.id.edt_password, "new1");
        click(find, R.id.btn_next);
        started(find, FindPasswordSuccessActivity.class);
        toasted(find, R.string.string_find_password_success);
        // serverUser finds the user by the new password, so a non-null result shows the change
        // reached the server.
        assertTrue(find.isFinishing() && serverUser(mobile, "new1") != null);
        // The success screen is opened on its own here; its confirm button closes it.
        FindPasswordSuccessActivity done = Robolectric.setupActivity(FindPasswordSuccessActivity.class);
        click(done, R.id.btn_confirm);
        assertTrue(done.isFinishing());
    }

    @Test
    public void bindMobileGivesTheUserAMobileAndPassword() throws Exception {
        // Binding works on a signed-in user; a second fresh mobile is then bound to that user.
        signIn(mobile(), "pw");
        String mobile = mobile();
        BindMobileActivity bind = Robolectric.setupActivity(BindMobileActivity.class);
        // With the mobile field empty, the SMS request stops at the mobile check.
        click(bind, R.id.btn_captcha);
        toasted(bind, R.string.string_mobile_is_empty);
        type(bind, R.id.edt_mobile, mobile);
        type(bind, R.id.edt_val2, imageCode(bind, R.id.btn_val2));
        click(bind, R.id.btn_captcha);
        toasted(bind, R.string.string_captcha_get_success);
        type(bind, R.id.edt_captcha, ShopApi.lastSmsCode(mobile));
        click(bind, R.id.btn_next);
        toasted(bind, R.string.string_input_password);
        type(bind, R.id.edt_password, "bound");
        click(bind, R.id.btn_next);
        started(bind, SetUpShopActivity.class);
        toasted(bind, R.string.string_bind_mobile_success);
        // The server user found with the new mobile and password carries that mobile, so both were
        // bound.
        assertEquals(mobile, serverUser(mobile, "bound").getString("mobile"));
    }
}
