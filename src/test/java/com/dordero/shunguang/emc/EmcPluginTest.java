/*
 * Runs EmcPlugin actions through CordovaHost the way the JS bridge does. It then checks what each
 * action did on the host activity: started intents, toasts, dialogs, permission requests, and the
 * Answer recorded for the page. ShadowActivity exposes the started activities and delivers their
 * results back to the host. Answers to actions that start another activity are read after
 * receiveResult followed by a pause and resume of the host. The stub UpdateApi holds static
 * settings that tearDown and the update test reset so other tests are unaffected.
 */
package com.dordero.shunguang.emc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dordero.shunguang.CordovaHost;
import com.dordero.shunguang.CordovaHostActivity;
import com.dordero.shunguang.QueryProvider;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;
import server.UpdateApi;

@RunWith(RobolectricTestRunner.class)
public class EmcPluginTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own host and shadow.
     */
    private final CordovaHost host = new CordovaHost();
    private final ShadowActivity shadow = shadowOf(host.activity);

    @After
    public void tearDown() {
        // bundleVersion is static, so it is reset for the tests that run after this one.
        UpdateApi.bundleVersion = 0;
    }

    @Test
    public void presentEmcViewCallsTheWarrantyCard() throws Exception {
        // The first argument "1" shows up as is_official, the second as access_token and the third
        // as entry_point.
        CordovaHost.Answer answer = host.run("EmcPlugin", "presentEmcView", "1", "tok", "mine");
        Intent intent = shadow.getNextStartedActivity();
        assertEquals("com.warranty.activity.CALL_haier", intent.getAction());
        assertEquals("com.dordero.shunguang", intent.getPackage());
        assertTrue(intent.getBooleanExtra("is_official", false));
        assertEquals("tok", intent.getStringExtra("access_token"));
        assertEquals("mine", intent.getStringExtra("entry_point"));
        assertTrue(answer.valid);
        // The action is valid but sends the page nothing after starting the activity.
        assertTrue(answer.results.isEmpty());

        // An empty token stops the action with a toast instead of starting anything.
        host.run("EmcPlugin", "presentEmcView", "0", "", "mine");
        assertEquals("Token Null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presentWashViewOpensTheWasherAppWhenInstalled() throws Exception {
        // With no washer package installed, only the not-installed toast is shown.
        host.run("EmcPlugin", "presentWashView", "user", "pw", "1", "tok");
        assertEquals("海尔洗衣机App未安装，请前往应用市场安装", ShadowToast.getTextOfLatestToast());

        PackageInfo wash = new PackageInfo();
        wash.packageName = "com.galdarix.uhome.wash";
        wash.applicationInfo = new ApplicationInfo();
        wash.applicationInfo.packageName = wash.packageName;
        // installPackage makes the package manager report the washer package as present.
        shadowOf(host.activity.getPackageManager()).installPackage(wash);
        host.run("EmcPlugin", "presentWashView", "user", "pw", "1", "tok");
        Intent intent = shadow.getNextStartedActivity();
        // The login activity is opened by class name, with the four arguments as extras in the
        // order given.
        assertEquals("com.galdarix.uhome.wash.activity.login.LoginActivity", intent.getComponent().getClassName());
        assertEquals("user", intent.getStringExtra("UserAccount"));
        assertEquals("pw", intent.getStringExtra("PassWord"));
        assertEquals("1", intent.getStringExtra("IsBindPage"));
        assertEquals("tok", intent.getStringExtra("access_token"));
    }

    @Test
    public void presentH5ViewShowsThePageAndAnswersItsTokenOrClosed() throws Exception {
        CordovaHost.Answer answer = host.run("EmcPlugin", "presentH5View", "http://m.shop.example/h5", "活动", "1");
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The started intent is used to build the WebViewActivity, checking that it shows the
        // given title and loads the given URL.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        assertEquals("活动", page.getTitle());
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://m.shop.example/h5", shadowOf(web).getLastLoadedUrl());

        // The token and secritId extras of an OK result become fields of a JSON answer.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("token", "t1").putExtra("secritId", "s1"));
        host.controller.pause().resume();
        assertEquals(1, answer.results.size());
        JSONObject json = new JSONObject(answer.results.get(0).getMessage());
        assertEquals("t1", json.getString("token"));
        assertEquals("s1", json.getString("secritId"));

        answer = host.run("EmcPlugin", "presentH5View", "http://m.shop.example/h5", "活动", "1");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        host.controller.pause().resume();
        // A cancelled page answers the plain string "closed".
        assertEquals("closed", answer.results.get(0).getStrMessage());
    }

    @Test
    public void actionCacheTellsAndClearsTheCacheSize() throws Exception {
        // The 2048-byte file sits in a subdirectory, so the size must count nested files: 2048
        // bytes is reported as "2.0KB".
        File cacheDir = host.activity.getCacheDir();
        new File(cacheDir, "sub").mkdir();
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, "sub/a"))) {
            out.write(new byte[2048]);
        }
        assertEquals("2.0KB", host.run("EmcPlugin", "actionCache", "getCacheSize").await().getStrMessage());

        // clearCache answers the size left afterwards, "0.0B", and removes the subdirectory as
        // well.
        assertEquals("0.0B", host.run("EmcPlugin", "actionCache", "clearCache").await().getStrMessage());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cacheDir.listFiles().length);
    }

    @Test
    public void actionUpdateAnswersUpToDateOrShowsTheForcedUpdate() throws Exception {
        StubServer.start();
        assertEquals("当前已是最新版", host.run("EmcPlugin", "actionUpdate").await().getStrMessage());
        // down makes the stub answer with a failure; finally resets it even if the assertion
        // fails.
        UpdateApi.down = true;
        try {
            assertEquals("请求失败，请检查网络连接", host.run("EmcPlugin", "actionUpdate").await().getStrMessage());
        } finally {
            UpdateApi.down = false;
        }

        // A bundle version of 2 makes an update available, so a dialog appears instead of an
        // answer; it comes from a background response, hence the polling.
        UpdateApi.bundleVersion = 2;
        CordovaHost.Answer answer = host.run("EmcPlugin", "actionUpdate");
        AlertDialog dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(10);
        }
        assertEquals("修复已知问题", shadowOf(dialog).getMessage());
        // The dialog cannot be cancelled, so its positive button is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The download URL names the bundle version, www-2.zip, and the page gets no answer.
        assertEquals(Uri.parse("http://m.shop.example/hotfix/www-2.zip"), shadow.getNextStartedActivity().getData());
        assertTrue(answer.results.isEmpty());
    }

    @Test
    public void addAddressBookAnswersThePickedContact() throws Exception {
        // With the permission granted and Contacts registered under com.android.contacts, the
        // plugin goes straight to the picker and its query finds the one row.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        CordovaHost.Answer answer = host.run("EmcPlugin", "addAddressBook");
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("vnd.android.cursor.dir/phone_v2", pick.intent.getType());

        // Contacts ignores the URI, so any picked data URI yields the same row.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        JSONObject json = new JSONObject(answer.results.get(0).getStrMessage());
        assertEquals("张三", json.getString("name"));
        assertEquals("13800000000", json.getString("number"));
    }

    @Test
    public void addAddressBookWithoutPermissionOffersTheSettings() throws Exception {
        // Without the permission, the action requests READ_CONTACTS instead of opening the picker.
        CordovaHost.Answer answer = host.run("EmcPlugin", "addAddressBook");
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        // Clearing earlier starts means the next started activity read is the settings screen.
        shadow.clearNextStartedActivities();
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("打开通讯录缺少必要的权限，请在设置－应用－顺逛微店－权限中开启读取通讯录权限。", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's own package.
        assertEquals("package:com.dordero.shunguang", settings.getDataString());
        assertTrue(answer.results.isEmpty());
    }

    @Test
    public void openAppAnswersTheOpeningLinkOnce() throws Exception {
        String link = "http://m.shop.example/goods?id=1";
        // A second host started with the link as its intent data plays the part of the app opened
        // from that link.
        CordovaHost linked = new CordovaHost(new Intent(host.activity, CordovaHostActivity.class).setData(Uri.parse(link)));
        assertEquals(link, linked.run("EmcPlugin", "openApp").await().getStrMessage());
        // A second openApp answers nothing, so the link is delivered only once.
        assertTrue(linked.run("EmcPlugin", "openApp").results.isEmpty());
    }

    @Test
    public void badArgsGiveAToastAndNoAnswerAndUnknownActionsAreInvalid() throws Exception {
        String[][] cases = {
                {"presentEmcView", "跳转保修卡异常"}, {"presentWashView", "跳转海尔洗衣机App异常"},
                {"presentH5View", "跳转WebView页面异常"}};
        for (String[] c : cases) {
            // A single bad argument gives a toast; the action still counts as valid and sends no
            // answer.
            CordovaHost.Answer answer = host.run("EmcPlugin", c[0], "x");
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(answer.valid);
            assertTrue(answer.results.isEmpty());
        }
        host.run("EmcPlugin", "presentWashView", "", "pw", "1", "tok");
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        host.run("EmcPlugin", "presentH5View", "", "t");
        assertEquals("Url地址不能为空", ShadowToast.getTextOfLatestToast());
        // An unknown action makes execute return false, which Cordova answers with INVALID_ACTION.
        assertFalse(host.run("EmcPlugin", "presentFoo").valid);
    }

    /**
     * Every query returns the same single row, with columns display_name and data1, whatever URI,
     * projection or selection is asked for.
     */
    public static class Contacts extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1"});
            cursor.addRow(new Object[]{"张三", "13800000000"});
            return cursor;
        }
    }
}
