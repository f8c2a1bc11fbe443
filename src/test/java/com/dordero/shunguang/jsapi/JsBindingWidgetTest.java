/*
 * Exercises the JsBindingWidget object that HWebviewActivity registers on its WebView under
 * "jsbinding_widget", calling its methods directly as page script would. setUp signs in, opens the
 * activity on a shop page and takes the bridge from the shadow WebView. answer runs a blocking
 * dialog call on its own thread and clicks the dialog from the test thread, and share drives the
 * round trip through ShareActivity. Results reach the page as
 * "javascript:hdk.fireResult(id,'SUCCESS'|'ERROR')" URLs, which the tests read back with
 * getLastLoadedUrl.
 */
package com.dordero.shunguang.jsapi;

import static com.dordero.OldFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.dordero.OldFixtures;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.share.ShareActivity;
import com.dordero.shunguang.view.activity.HWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import server.ShopApi;

/** The jsbinding_widget namespace of a page opened in HWebviewActivity. */
@RunWith(RobolectricTestRunner.class)
public class JsBindingWidgetTest {
    private HWebviewActivity host;
    private ShadowWebView page;
    private JsBindingWidget widget;

    @Before
    public void setUp() throws Exception {
        // Signing in gives the page and the uploads a session; the password "pw" is used again
        // later when the test logs in to read the user's avatar field.
        OldFixtures.signIn(OldFixtures.mobile(), "pw");
        host = Robolectric.buildActivity(HWebviewActivity.class,
                new Intent().putExtra("com.galdarix.webview.url", "http://m.shop.example/wd/x")).setup().get();
        page = shadowOf((WebView) host.findViewById(R.id.wv_main));
        // This is the same object page script reaches as window.jsbinding_widget, so calling it
        // here stands for a call from the page.
        widget = (JsBindingWidget) page.getJavascriptInterface("jsbinding_widget");
    }

    /** Calls js on the script thread as the page does, then answers its dialog with the button (0: the back key). */
    public static Object answer(Callable<Object> js, int button, String typed) throws Exception {
        // The call gets its own thread because the dialog methods block until answered; on the
        // test thread it would never return, since nothing could then click the dialog.
        FutureTask<Object> call = new FutureTask<>(js);
        new Thread(call).start();
        // The isShowing check keeps a dialog already answered by an earlier call in the same test
        // from being mistaken for the new one.
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("标题", shadowOf(dialog).getTitle().toString());
        // Only the prompt has a text field, so callers pass typed just for prompts; the dialog's
        // custom view is taken to be that EditText.
        if (typed != null) ((EditText) shadowOf(dialog).getView()).setText(typed);
        // 0 can mean the back key because the DialogInterface button constants are all negative
        // (-1, -2, -3), so it never clashes with a real button.
        if (button == 0) dialog.onBackPressed();
        else dialog.getButton(button).performClick();
        // Answering must release the script thread; call.get then returns what the bridge method
        // returned, or rethrows what it threw.
        assertTrue(await(call::isDone));
        return call.get();
    }

    @Test
    public void dialogsHoldTheScriptUntilTheUserAnswers() throws Exception {
        String[] btns = {"好", "不"};
        // dialog_alert returns nothing, so the lambda returns null itself; its single button is
        // expected to be the neutral one.
        assertNull(answer(() -> { widget.dialog_alert("提示", "标题", "知道了"); return null; }, DialogInterface.BUTTON_NEUTRAL, null));
        assertEquals(true, answer(() -> widget.dialog_confirm("确定?", "标题", btns), DialogInterface.BUTTON_POSITIVE, null));
        assertEquals(false, answer(() -> widget.dialog_confirm("确定?", "标题", btns), DialogInterface.BUTTON_NEGATIVE, null));
        // The prompt returns the edited text on the positive button and null on the negative one,
        // never the default "旧名".
        assertEquals("新名", answer(() -> widget.dialog_prompt("名字", "标题", btns, "旧名"), DialogInterface.BUTTON_POSITIVE, "新名"));
        assertNull(answer(() -> widget.dialog_prompt("名字", "标题", btns, "旧名"), DialogInterface.BUTTON_NEGATIVE, null));
    }

    @Test
    public void dialogsLeftWithTheBackKeyGiveTheCancelAnswer() throws Exception {
        String[] btns = {"好", "不"};
        // The back key counts as cancel: the alert still returns, confirm gives false and prompt
        // gives null.
        assertNull(answer(() -> { widget.dialog_alert("提示", "标题", "知道了"); return null; }, 0, null));
        assertEquals(false, answer(() -> widget.dialog_confirm("确定?", "标题", btns), 0, null));
        assertNull(answer(() -> widget.dialog_prompt("名字", "标题", btns, "旧名"), 0, null));
    }

    /** The page shares; the share screen's cell at position (-1: cancel) answers; the call the page gets back. */
    private String share(long id, int position) {
        // The id comes back in the fireResult call, which is how the 7 and the 8 below tell the
        // two shares' answers apart.
        widget.share(id, "店", "好店", "http://m.shop.example/wd/store/share", "http://m.shop.example/a.png");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The share screen must be started for result with request code 106; its result is routed
        // back to the widget under that code.
        assertEquals(106, started.requestCode);
        // ShareActivity is built from the very intent the widget started, so it sees the same
        // extras.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started.intent).setup().get();
        GridView grid = (GridView) share.findViewById(R.id.gridView1);
        // A negative position presses the cancel button instead of a grid cell; the test expects
        // that to produce 'ERROR'.
        if (position < 0) share.findViewById(R.id.butom_cancel_button).performClick();
        else grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Lets work the share screen posted to the main looper run before its result code and
        // intent are read.
        shadowOf(host.getMainLooper()).idle();
        // Hands ShareActivity's result to the host as the system would; the host has to pass it on
        // to the widget for the page to get its answer.
        shadowOf(host).receiveResult(started.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        return page.getLastLoadedUrl();
    }

    @Test
    public void shareOpensTheShareScreenRecordsTheShareAndAnswersThePage() throws Exception {
        assertEquals("javascript:hdk.fireResult(7,'SUCCESS')", share(7, 1));
        // The share is recorded with the server asynchronously, so ShopApi.shares is polled for an
        // entry with shareType "4" and the share text as shareContext.
        assertTrue(await(() -> ShopApi.shares.stream().anyMatch(s -> "4".equals(((Map<?, ?>) s).get("shareType"))
                && "好店".equals(((Map<?, ?>) s).get("shareContext")))));
        assertEquals("javascript:hdk.fireResult(8,'ERROR')", share(8, -1));
    }

    @Test
    public void copyToastSaveImageAndThePictureUploadResult() throws Exception {
        // The copy's callback runs on the main thread, so the looper is idled before the clipboard
        // and the SUCCESS answer for id 5 are checked.
        widget.copyToClipboard(5, "abc");
        shadowOf(host.getMainLooper()).idle();
        assertEquals("abc", ((ClipboardManager) host.getSystemService("clipboard")).getText().toString());
        assertEquals("javascript:hdk.fireResult(5,'SUCCESS')", page.getLastLoadedUrl());
        widget.showToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // The image is downloaded off the main thread, and success shows only as a toast beginning
        // "图片已保存到", so it is polled for.
        widget.saveImageToLocal(6, "http://m.shop.example/api/captcha/image");
        assertTrue(await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到")));
        // mPicList is static and so shared across widget instances and tests; it is emptied before
        // feeding the picked-picture result.
        JsBindingWidget.mPicList.clear();
        File pic = new File(host.getCacheDir(), "a.jpg");
        Files.write(pic.toPath(), "pic".getBytes());
        // A pick result with code 108 carries its paths under "pic_paths"; the widget first toasts
        // the count, "1张", then the upload-success string once the upload ends.
        widget.onActivityResult(108, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pic_paths",
                new ArrayList<>(Collections.singletonList(pic.getPath()))));
        assertEquals("1张", ShadowToast.getTextOfLatestToast());
        assertTrue(await(() -> host.getString(R.string.string_uploading_succeed).equals(ShadowToast.getTextOfLatestToast())));
        // Checks the upload end to end: logging in again yields the user's avatarImageFileId, a
        // URL on the shop host, and fetching its path returns the bytes "pic" written above.
        String user = HaierApplication.getInstance().getUserInfo().getUserName();
        String icon = JSON.parseObject(OldFixtures.get("/api/user/login?userName=" + user + "&password=pw", null)[0])
                .getJSONObject("data").getString("avatarImageFileId");
        assertEquals("pic", OldFixtures.get(icon.substring("http://m.shop.example".length()), null)[0]);
        // a second pick uploads only itself
        widget.onActivityResult(108, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pic_paths",
                new ArrayList<>(Collections.singletonList(pic.getPath()))));
        assertEquals("1张", ShadowToast.getTextOfLatestToast());
        assertTrue(await(() -> host.getString(R.string.string_uploading_succeed).equals(ShadowToast.getTextOfLatestToast())));
        // With no active network, saveImageToLocal is expected to show the network-failure toast
        // straight away, with no wait needed.
        shadowOf((ConnectivityManager) host.getSystemService("connectivity")).setActiveNetworkInfo(null);
        widget.saveImageToLocal(8, "http://m.shop.example/api/captcha/image");
        assertEquals(host.getString(R.string.string_network_fail), ShadowToast.getTextOfLatestToast());
    }
}
