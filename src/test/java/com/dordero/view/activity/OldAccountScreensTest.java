/*
 * Drives the guide, log-in, register, find-password and bind-mobile screens under Robolectric
 * against StubServer, which is started before each test. Each test fills EditTexts, clicks
 * buttons, then checks the latest toast, the next started intent, the user cached in
 * HaierApplication, or the server's answer to a fresh log-in. When a click leads to an
 * asynchronous request, the tests poll with await until the screen starts its next activity.
 * smsCode links a screen's code button to ShopApi.lastSmsCode, so a test can type the code the
 * server actually issued for that mobile.
 */
package com.dordero.view.activity;

import static com.dordero.OldFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.dordero.OldFixtures;
import com.dordero.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.model.UserModel;
import com.dordero.shunguang.base.util.EnCodeUtils;
import com.dordero.shunguang.base.util.Const;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import server.StubServer;

/** The older version's guide, log-in, register, find-password and bind-mobile screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldAccountScreensTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so the screens' requests have a server to reach; the tests also
        // add users and read issued SMS codes through server.ShopApi.
        StubServer.start();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * ShadowToast keeps only the most recent toast, so this also matches a toast left from an
     * earlier step if nothing newer has been shown since.
     */
    private static boolean toasted(Activity a, int res) {
        return a.getString(res).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the activity to start a screen of the given class and returns its intent. */
    private static Intent started(Activity a, Class<?> screen) throws Exception {
        // The next screen starts only after an asynchronous request, so the test polls until
        // Robolectric records a start. Peek leaves that intent in place for the get below, and get
        // consumes it so a later call sees the start after it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        // Compares class names taken from the intent's component, so if the click opened a
        // different screen the test fails here.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps the screen's "get code" button and returns the SMS code the server sent. */
    private static String smsCode(Activity a, String mobile) throws Exception {
        // The success toast is awaited so that lastSmsCode is read only after the server has
        // issued a code for this mobile.
        a.findViewById(R.id.btn_captcha).performClick();
        assertTrue(await(() -> toasted(a, R.string.string_captcha_get_success)));
        return server.ShopApi.lastSmsCode(mobile);
    }

    @Test
    public void guideShowsFiveSlidesThenOpensLoginOrRegister() throws Exception {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        // The guide's slider adapter is expected to hold exactly five slides.
        assertEquals(5, ((SliderLayout) guide.findViewById(R.id.slider_guide)).getAdapter().getCount());
        guide.findViewById(R.id.guide_login).performClick();
        started(guide, LoginActivity.class);
        // Opening log-in from the guide records the first run as done, stored as the string
        // "false" under Const.IS_FIRST.
        assertEquals("false", HaierApplication.getInstance().getSpByKey(Const.IS_FIRST));
        // The same guide instance is clicked again, so each of its two buttons is checked against
        // its own target screen.
        guide.findViewById(R.id.guide_register).performClick();
        started(guide, RegisterActivity.class);
    }

    @Test
    public void passwordLoginStoresTheUserThenSendsAShoplessUserToSetUpShop() throws Exception {
        String mobile = OldFixtures.mobile();
        server.ShopApi.addUser(mobile, "secret1");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edt_username, mobile);
        // Only the mobile is filled in, so this first click must stop at the missing-password
        // toast; it is checked at once, before any request would return.
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(toasted(login, R.string.string_input_password));
        type(login, R.id.edt_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The user was added without a shop, so a successful log-in sends it to SetUpShopActivity
        // and closes the log-in screen.
        started(login, SetUpShopActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(mobile, HaierApplication.getInstance().getUserInfo().getMobile());
        assertEquals(mobile, HaierApplication.getInstance().getSpByKey(Const.DORDERO_USERNAME));
        // After a password log-in, the saved-password preference is expected to hold an empty
        // string rather than the password.
        assertEquals("", HaierApplication.getInstance().getSpByKey(Const.DORDERO_PASSWORD));
    }

    @Test
    public void passwordLoginSendsAPasswordWithUrlCharactersWhole() throws Exception {
        String mobile = OldFixtures.mobile();
        // Ampersand, plus, space and hash would split or change a query string if left unencoded.
        // Reaching SetUpShopActivity shows the server received and matched the whole password.
        server.ShopApi.addUser(mobile, "p&w+1 #2");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edt_username, mobile);
        type(login, R.id.edt_password, "p&w+1 #2");
        login.findViewById(R.id.btn_login).performClick();
        started(login, SetUpShopActivity.class);
        assertEquals(mobile, HaierApplication.getInstance().getUserInfo().getMobile());
    }

    @Test
    public void weChatLoginSignsInWithTheOAuthUserAndClosesTheGuide() throws Exception {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        // The guide finishes once WeChat log-in succeeds, even though the log-in screen was built
        // separately from it.
        weChatLogin("at", "Wei", "http://m.shop.example/static/wei.png");
        assertTrue(guide.isFinishing());
        assertEquals("Wei", HaierApplication.getInstance().getUserInfo().getNickName());
    }

    @Test
    public void weChatNameAndIconWithUrlCharactersReachTheServerWhole() throws Exception {
        Robolectric.setupActivity(GuideActivity.class);
        // The token, nickname and icon URL contain '&', '+', a space and a query string, so any
        // lost encoding would cut them short on the server.
        weChatLogin("t&1", "Wei & 小明+1", "http://m.shop.example/wx.png?s=1&t=2");
        UserModel user = HaierApplication.getInstance().getUserInfo();
        assertEquals("Wei & 小明+1", user.getNickName());
        // The expected avatar file id is computed by passing the same icon URL through
        // EnCodeUtils.StringToCode.
        assertEquals(EnCodeUtils.StringToCode("http://m.shop.example/wx.png?s=1&t=2"), user.getAvatarImageFileId());
    }

    /** signs in through the WeChat button with the OAuth answer handed to the sign-in stand-in */
    private static void weChatLogin(String token, String nickname, String icon) throws Exception {
        // The uid is built from a fresh mobile so each call signs in another WeChat user; auth and
        // info hold the token and the profile fields the button's log-in receives.
        Map<String, String> auth = new HashMap<>(), info = new HashMap<>();
        auth.put("uid", "wx-" + OldFixtures.mobile());
        auth.put("access_token", token);
        info.put("nickname", nickname);
        info.put("headimgurl", icon);
        // The answer is handed to UMShareAPI before the log-in screen is built and its WeChat
        // button is clicked.
        UMShareAPI.setLoginResult(auth, info);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btn_login_wechat).performClick();
        started(login, SetUpShopActivity.class);
        // Cleared afterwards so a later test does not pick up this answer.
        UMShareAPI.setLoginResult(null, null);
    }

    @Test
    public void registerChecksTheSmsCodeThenOpensLogin() throws Exception {
        String mobile = OldFixtures.mobile();
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.edt_username, mobile);
        type(register, R.id.edt_password, "secret2");
        // Fetching the code taps the screen's code button first, so a code exists before the
        // register click.
        type(register, R.id.edt_captcha, smsCode(register, mobile));
        // The agreement box is still unchecked, so this click must stop at the agree-to-terms
        // toast.
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(toasted(register, R.string.string_agree_register));
        ((CheckBox) register.findViewById(R.id.ck_agree)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        started(register, LoginActivity.class);
        assertTrue(toasted(register, R.string.string_register_successfully));
        // A direct log-in GET with secret2 must answer success, which shows the server now holds
        // the registered user with that password.
        assertTrue(OldFixtures.get("/api/user/login?userName=" + mobile + "&password=secret2", null)[0].contains("\"success\":true"));
    }

    @Test
    public void findPasswordResetsThePasswordThenShowsTheSuccessScreen() throws Exception {
        String mobile = OldFixtures.mobile();
        server.ShopApi.addUser(mobile, "old");
        // The find-password screen fills its mobile field from the "tempMobile" preference, so the
        // value is saved before the screen is created.
        HaierApplication.getInstance().saveSpByKeyValue("tempMobile", mobile);
        FindPasswordActivity find = Robolectric.setupActivity(FindPasswordActivity.class);
        assertEquals(mobile, ((EditText) find.findViewById(R.id.edt_mobile)).getText().toString());
        type(find, R.id.edt_captcha, smsCode(find, mobile));
        type(find, R.id.edt_password, "new1");
        find.findViewById(R.id.btn_next).performClick();
        started(find, FindPasswordSuccessActivity.class);
        assertTrue(toasted(find, R.string.string_find_password_success));
        // After the reset, logging in with new1 must succeed on the server.
        assertTrue(OldFixtures.get("/api/user/login?userName=" + mobile + "&password=new1", null)[0].contains("\"success\":true"));
    }

    @Test
    public void theThreeStepResetCarriesTheMobileAndCodeToTheNewPassword() throws Exception {
        String mobile = OldFixtures.mobile();
        server.ShopApi.addUser(mobile, "old");
        FindPasswordOneActivity one = Robolectric.setupActivity(FindPasswordOneActivity.class);
        // A three-digit number such as "123" is expected to get the same toast as an empty mobile
        // field.
        type(one, R.id.edt_mobile, "123");
        one.findViewById(R.id.btn_next).performClick();
        assertTrue(toasted(one, R.string.string_mobile_is_empty));
        type(one, R.id.edt_mobile, mobile);
        one.findViewById(R.id.btn_next).performClick();
        // The returned intent is the one that starts step two, with the mobile from step one in
        // its extras.
        Intent toTwo = started(one, FindPasswordTwoActivity.class);
        assertTrue(one.isFinishing());

        // Built from the captured intent so step two reads the extras that step one put in.
        FindPasswordTwoActivity two = Robolectric.buildActivity(FindPasswordTwoActivity.class, toTwo).setup().get();
        // step two asks for a code as it opens
        assertTrue(await(() -> toasted(two, R.string.string_captcha_get_success)));
        // The code field is still empty, so the click must give the code-not-available toast.
        two.findViewById(R.id.btn_next).performClick();
        assertTrue(toasted(two, R.string.string_captcha_not_available));
        String code = server.ShopApi.lastSmsCode(mobile);
        type(two, R.id.edt_captcha, code);
        two.findViewById(R.id.btn_next).performClick();
        Intent toThree = started(two, FindPasswordThreeActivity.class);
        // Step three receives the typed code in the "captcha" extra, next to the mobile, so it can
        // submit both with the new password.
        assertEquals(code, toThree.getStringExtra("captcha"));

        FindPasswordThreeActivity three = Robolectric.buildActivity(FindPasswordThreeActivity.class, toThree).setup().get();
        type(three, R.id.edt_password, "new3");
        three.findViewById(R.id.btn_next).performClick();
        // Step three closes itself when the reset answer arrives instead of starting a screen, so
        // the test polls isFinishing.
        assertTrue(await(three::isFinishing));
        assertTrue(toasted(three, R.string.string_find_password_success));
        assertTrue(OldFixtures.get("/api/user/login?userName=" + mobile + "&password=new3", null)[0].contains("\"success\":true"));
    }

    @Test
    public void bindMobileGivesTheSignedInUserAMobileThenOpensSetUpShop() throws Exception {
        // A different mobile is used to sign in, so binding gives the signed-in user a new number
        // rather than the one it logged in with.
        OldFixtures.signIn(OldFixtures.mobile(), "pw");
        String mobile = OldFixtures.mobile();
        BindMobileActivity bind = Robolectric.setupActivity(BindMobileActivity.class);
        assertEquals(bind.getString(R.string.string_bind_mobile), ((TextView) bind.findViewById(R.id.tv_title)).getText().toString());
        type(bind, R.id.edt_mobile, mobile);
        type(bind, R.id.edt_captcha, smsCode(bind, mobile));
        // Mobile and code are filled in but the password is not, so this click stops at the
        // password toast.
        bind.findViewById(R.id.btn_next).performClick();
        assertTrue(toasted(bind, R.string.string_input_password));
        type(bind, R.id.edt_password, "bound");
        bind.findViewById(R.id.btn_next).performClick();
        started(bind, SetUpShopActivity.class);
        assertTrue(toasted(bind, R.string.string_bind_mobile_success));
        // Logging in with the bound mobile and the password "bound" must now succeed, showing the
        // server tied both to the account.
        assertTrue(OldFixtures.get("/api/user/login?userName=" + mobile + "&password=bound", null)[0].contains("\"success\":true"));
    }
}
