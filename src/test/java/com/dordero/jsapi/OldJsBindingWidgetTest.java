/*
 * Three Robolectric tests of the JsBindingWidget bridge that HWebView.bindInterface adds. A share
 * opens ShareActivity and answers the page through fireResult. Native dialogs closed with the back
 * key give their cancel value. Repeated photo picks each upload a single picture.
 */
package com.dordero.jsapi;

import static com.dordero.OldFixtures.await;
import static com.dordero.shunguang.jsapi.JsBindingWidgetTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dordero.OldFixtures;
import com.dordero.base.widget.HWebView;
import com.dordero.shunguang.base.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.ShopApi;

/** The older version's jsbinding_widget: a share from the page goes to the share screen, is recorded and answered. */
@RunWith(RobolectricTestRunner.class)
public class OldJsBindingWidgetTest {

    @Test
    public void shareOpensTheShareScreenThenRecordsItAndAnswersThePage() throws Exception {
        // Registers and signs in a fresh user on StubServer.
        OldFixtures.signIn(OldFixtures.mobile(), "pw");
        Activity activity = Robolectric.setupActivity(Activity.class);
        HWebView web = new HWebView(activity, null);
        List<JsInterface> bridges = new ArrayList<>();
        web.bindInterface(activity, bridges);
        // bindInterface fills the list with five bridges, and the widget is taken by its position,
        // 3.
        assertEquals(5, bridges.size());
        JsBindingWidget widget = (JsBindingWidget) bridges.get(3);

        // A fresh number in the link makes this share unique among the server's recorded shares.
        String link = "http://m.shop.example/wd/store/preview?storeId=" + OldFixtures.mobile();
        // 7 is the page's callback id, which comes back in fireResult.
        widget.share(7, "title", "content", link, "http://m.shop.example/static/a.png");
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        // 106 is the request code the widget uses for the share screen.
        assertEquals(106, share.requestCode);
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(link, share.intent.getStringExtra("link"));

        // Code 1 should answer SUCCESS, and shareType 2 should reach the server record as the
        // string "2".
        widget.onActivityResult(106, 106, new Intent().putExtra("code", 1).putExtra("shareType", 2));
        assertEquals("javascript:hdk.fireResult(7,'SUCCESS')", shadowOf(web).getLastLoadedUrl());
        // The record arrives asynchronously, so the test idles the looper until a share with this
        // link appears.
        assertTrue(await(() -> {
            // shares is locked during iteration because the server side may add to it meanwhile.
            synchronized (ShopApi.shares) {
                for (Object o : ShopApi.shares) if (link.equals(((Map<?, ?>) o).get("shortUrl"))) return "2".equals(((Map<?, ?>) o).get("shareType"));
            }
            return false;
        }));
        // Code 0 gives ERROR for the same callback id.
        widget.onActivityResult(106, 106, new Intent().putExtra("code", 0));
        assertEquals("javascript:hdk.fireResult(7,'ERROR')", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Each call binds a new web view, so the tests share no bridge state.
     */
    private static JsBindingWidget widget(Activity activity) {
        List<JsInterface> bridges = new ArrayList<>();
        new HWebView(activity, null).bindInterface(activity, bridges);
        return (JsBindingWidget) bridges.get(3);
    }

    @Test
    public void dialogsLeftWithTheBackKeyGiveTheCancelAnswer() throws Exception {
        JsBindingWidget widget = widget(Robolectric.setupActivity(Activity.class));
        String[] btns = {"好", "不"};
        // 0: each dialog is left with the back key
        assertNull(answer(() -> { widget.dialog_alert("提示", "标题", "知道了"); return null; }, 0, null));
        // Alert answers null, confirm answers false and prompt answers null rather than the old
        // name.
        assertEquals(false, answer(() -> widget.dialog_confirm("确定?", "标题", btns), 0, null));
        assertNull(answer(() -> widget.dialog_prompt("名字", "标题", btns, "旧名"), 0, null));
    }

    @Test
    public void aSecondPickUploadsOnlyItself() throws Exception {
        // Signs in first so that the picked file can be uploaded.
        OldFixtures.signIn(OldFixtures.mobile(), "pw");
        Activity activity = Robolectric.setupActivity(Activity.class);
        JsBindingWidget widget = widget(activity);
        File pic = new File(activity.getCacheDir(), "a.jpg");
        Files.write(pic.toPath(), "pic".getBytes());
        // Picks the same single path twice, and each round must toast "1张", so the count never
        // includes the earlier pick.
        for (int i = 0; i < 2; i++) {
            widget.onActivityResult(108, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pic_paths",
                    new ArrayList<>(Collections.singletonList(pic.getPath()))));
            assertEquals("1张", ShadowToast.getTextOfLatestToast());
            // Waits for a later toast to replace "1张" before the next round.
            assertTrue(await(() -> !"1张".equals(ShadowToast.getTextOfLatestToast())));
        }
    }
}
