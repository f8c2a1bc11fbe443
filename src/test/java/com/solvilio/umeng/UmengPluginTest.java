/*
 * Exercises UmengPlugin's analytics, install check, share and login actions through a CordovaHost,
 * with UMShareAPI's test hooks deciding whether a share or sign-in succeeds. Share actions answer
 * on the main thread, so the share helper idles the main looper before the results are read. The
 * said helper turns an answer into its first message, or null when nothing came back. Most tests
 * compare that message with a platform name or a fixed error text. The platform pickers, the board
 * items and the image downloads are checked through Robolectric's dialog, toast and activity
 * shadows.
 */
package com.solvilio.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.dordero.shunguang.CordovaHost;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UmengPluginTest {
    private static final String IMG = "http://cdn.shop.example/media/p1.png";
    private static final String LINK = "http://m.shop.example/wd/1";
    private final CordovaHost host = new CordovaHost();

    @Before
    public void setUp() throws Exception {
        // Clearing the share error before each test undoes the failure that shareToSina's test
        // injects, so every share starts out succeeding.
        StubServer.start();
        UMShareAPI.setShareError(null);
    }

    /** Runs a share action; the platform answers on the main thread. */
    private CordovaHost.Answer share(String action, Object... args) throws Exception {
        // Asserting valid here makes a refused action fail at once instead of later, on an empty
        // answer; idling the main looper then runs the posted platform callback, so the results
        // list is filled by the time it returns.
        CordovaHost.Answer answer = host.run("UmengPlugin", action, args);
        assertTrue(answer.valid);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private static String said(CordovaHost.Answer answer) {
        // Gives null when the plugin sent nothing, which lets a test tell "no answer" apart from
        // an empty-string answer.
        return answer.results.isEmpty() ? null : answer.results.get(0).getStrMessage();
    }

    @Test
    public void mobClickPageViewIsTakenWithoutAnswer() throws Exception {
        CordovaHost.Answer answer = host.run("UmengPlugin", "mobClickPageView", "in", "home");
        assertTrue(answer.valid);
        assertTrue(answer.results.isEmpty());
    }

    @Test
    public void checkAppInstalledAnswersOneOrZero() throws Exception {
        assertEquals("0", said(host.run("UmengPlugin", "checkAppInstalled", "qq")));
        // Installing a package named com.tencent.mobileqq in the shadow package manager is what
        // turns the qq answer from "0" to "1"; wechat still answers "0" because its package was
        // never installed here.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(host.activity.getPackageManager()).installPackage(qq);
        assertEquals("1", said(host.run("UmengPlugin", "checkAppInstalled", "qq")));
        assertEquals("0", said(host.run("UmengPlugin", "checkAppInstalled", "wechat")));
    }

    /** share opens the board: the copy button only toasts, a platform shares and answers its name. */
    @Test
    public void shareAnswersThePickedPlatform() throws Exception {
        CordovaHost.Answer copy = share("share", "T", "text", IMG, LINK);
        // Item 5 of the board is the copy button: it only shows a toast and sends no result, so
        // this first answer stays empty.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals("add button success", ShadowToast.getTextOfLatestToast());
        assertTrue(copy.results.isEmpty());

        CordovaHost.Answer answer = share("share", "T", "text", IMG, LINK);
        // Item 2 picks QQ; its result arrives through a further posted callback, hence the second
        // idle before reading the answer.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QQ", said(answer));
    }

    @Test
    public void shareToQQSharesTheLinkCard() throws Exception {
        assertEquals("QQ", said(share("shareToQQ", "T", "text", IMG, LINK)));
    }

    @Test
    public void shareToQzoneSharesOneImage() throws Exception {
        assertEquals("QZONE", said(share("shareToQzone", "T", "text", IMG, LINK, 2)));
    }

    /** One image with a QR code: both are fetched and mixed before the share. */
    @Test
    public void shareToWechatSessionSharesTheImageWithTheQrCode() throws Exception {
        // The QR image URL is the extra last argument.
        assertEquals("WEIXIN", said(share("shareToWechatSession", "T", "text", IMG, LINK, 2,
                "http://cdn.shop.example/media/qr.png")));
        // Reading getBitmapByCache with the same two URLs after the share checks that the combined
        // bitmap was kept in the cache, and checks its width.
        assertEquals(64, ShareMultiplePictures.getBitmapByCache(IMG, "http://cdn.shop.example/media/qr.png").getWidth());
    }

    /** Several pictures go to WeChat's timeline screen, downloaded and handed over by content URIs; no answer. */
    @Test
    public void shareToWechatTimelineHandsThePicturesToWeChat() throws Exception {
        String[] pics = {"http://cdn.shop.example/media/t1.jpg", "http://cdn.shop.example/media/t2.jpg"};
        CordovaHost.Answer answer = share("shareToWechatTimeline", "T", "text", new JSONArray(pics), LINK, 1);
        // The pictures are sent with startActivityForResult under RESULT_CODE, so the shadow's
        // for-result queue holds the intent rather than the plain started-activity queue.
        ShadowActivity.IntentForResult sent = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(ShareMultiplePictures.RESULT_CODE, sent.requestCode);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.intent.getComponent().getClassName());
        assertEquals("text", sent.intent.getStringExtra("Kdescription"));
        ArrayList<Uri> uris = sent.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // In this case each download is saved under external storage by its URL's file name
        // (t1.jpg, t2.jpg), and the URI list keeps the array's order, so t2.jpg is at index 1.
        assertEquals("content://com.dordero.shunguang.fileprovider/sdcard/t2.jpg", uris.get(1).toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "t1.jpg").length() > 0);
        assertTrue(answer.results.isEmpty());
    }

    /** Sina posts the image with "text link"; a failure with no message toasts and answers nothing. */
    @Test
    public void shareToSinaPostsTheImage() throws Exception {
        assertEquals("SINA", said(share("shareToSina", "T", "text", IMG, LINK)));
        // The injected RuntimeException carries no message, so the plugin falls back to its fixed
        // failure toast and sends no result, which makes said return null.
        UMShareAPI.setShareError(new RuntimeException());
        assertNull(said(share("shareToSina", "T", "text", IMG, LINK)));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    /** A single picture for WeChat that cannot be fetched still answers the share callback, with an error. */
    @Test
    public void aPictureThatCannotBeFetchedAnswersTheShareCallback() {
        // A one-slot array lets the lambda hand the response out; the assertion right after the
        // call, with no looper idle, needs the callback to have run by the time
        // shareSinglePictureToWX returns.
        BaseResp[] got = new BaseResp[1];
        ShareMultiplePictures.shareSinglePictureToWX(host.activity, "wx1", "http://cdn.shop.example/gone/p.png", null, 0, r -> got[0] = r);
        assertEquals(BaseResp.ErrCode.ERR_COMM, got[0].errCode);
    }

    /** login answers the user info (WeChat's openid also as uid); info without it, empty info or a cancelled sign-in errs. */
    @Test
    public void loginAnswersTheUserInfo() throws Exception {
        Map<String, String> info = new HashMap<>();
        info.put("openid", "o1");
        info.put("name", "Li");
        // setLoginResult gives the auth map first and the user-info map second; await returns the
        // plugin's result for the login call.
        UMShareAPI.setLoginResult(Collections.singletonMap("access_token", "t1"), info);
        JSONObject user = new JSONObject(host.run("UmengPlugin", "login", "wechat").await().getStrMessage());
        assertEquals("o1", user.getString("uid"));
        assertEquals("Li", user.getString("name"));

        // Without openid WeChat's login fails even though name is still present. For QQ an empty
        // info map also fails, and a null auth and info pair counts as a cancelled sign-in.
        info.remove("openid");
        assertEquals("获取用户信息失败", host.run("UmengPlugin", "login", "wechat").await().getStrMessage());
        UMShareAPI.setLoginResult(Collections.singletonMap("access_token", "t1"), new HashMap<>());
        assertEquals("获取用户信息失败", host.run("UmengPlugin", "login", "qq").await().getStrMessage());
        UMShareAPI.setLoginResult(null, null);
        assertEquals("授权取消", host.run("UmengPlugin", "login", "qq").await().getStrMessage());
    }

    @Test
    public void badArgs() throws Exception {
        // Missing positional arguments come out of run as JSONException. A platform the action
        // does not support (sina, weibo), a share with too few arguments and an unknown action are
        // answered as not valid.
        assertThrows(JSONException.class, () -> host.run("UmengPlugin", "mobClickPageView", "in"));
        assertFalse(host.run("UmengPlugin", "checkAppInstalled", "sina").valid);
        assertFalse(host.run("UmengPlugin", "shareToQQ", "T").valid);
        assertFalse(host.run("UmengPlugin", "login", "weibo").valid);
        assertThrows(JSONException.class, () -> host.run("UmengPlugin", "login"));
        assertFalse(host.run("UmengPlugin", "follow").valid);
    }
}
