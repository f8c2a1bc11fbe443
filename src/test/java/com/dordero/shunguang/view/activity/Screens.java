package com.dordero.shunguang.view.activity;

import static com.dordero.OldFixtures.await;
import static com.dordero.OldFixtures.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.application.HaierApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import server.ShopApi;
import server.StubServer;

/** Base of the account and profile tests: the stand-in server, typing, toasts, started screens, the image code, a photo. */
abstract class Screens {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    /** lets requests a test leaves running (home data, shop info) end before the next test */
    @After
    public void settle() throws Exception {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static HaierApplication app() {
        return HaierApplication.getInstance();
    }

    /** the user the server answers a log-in with (null when refused) */
    static JSONObject serverUser(String mobile, String password) throws Exception {
        return JSON.parseObject(get("/api/user/login?userName=" + mobile + "&password=" + password, null)[0]).getJSONObject("data");
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the latest toast to read the string (a resource id or the text). */
    static void toasted(Activity a, Object expected) throws Exception {
        String s = expected instanceof Integer ? a.getString((Integer) expected) : (String) expected;
        assertTrue(s, await(() -> s.equals(ShadowToast.getTextOfLatestToast())));
    }

    static Intent started(Activity a, Class<?> screen) throws Exception {
        assertTrue(await(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The code of a new image captcha, got by tapping the image once the screen's own loads are done. */
    static String imageCode(Activity a, int id) throws Exception {
        ImageButton image = a.findViewById(id);
        assertTrue(await(() -> image.getDrawable() != null));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        image.setImageDrawable(null);
        image.performClick();
        assertTrue(await(() -> image.getDrawable() != null));
        return ShopApi.lastImageCode();
    }

    /** Picks a photo in the open photo popup (camera or gallery) and answers the crop screen. */
    static void pickPhoto(Activity a, boolean camera) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(camera ? R.id.photo_camera : R.id.photo_gallery).performClick();
        ShadowActivity s = shadowOf(a);
        Intent pick = s.getNextStartedActivity();
        File photo = camera ? new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(a.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        s.receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        Intent crop = s.getNextStartedActivity();
        assertEquals(Uri.fromFile(photo), crop.getData());
        s.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
    }
}
