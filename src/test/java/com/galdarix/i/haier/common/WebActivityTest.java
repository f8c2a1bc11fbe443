/*
 * Exercises WebActivity under Robolectric: each test calls one page-facing method, then drives the
 * system's reply through shadows. Those replies include permissions, activity results, dialogs,
 * connectivity and location. The test then checks the javascript: URL the activity loads into its
 * WebView, or the toast it shows. A fresh activity is built before every test with external
 * storage mounted. The static test codes on the location client and speech recognizer are cleared
 * afterwards.
 */
package com.galdarix.i.haier.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.galdarix.i.haier.R;
import com.galdarix.i.haier.view.PicDialogFragment;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private ActivityController<WebActivity> controller;
    private WebActivity a;

    @Before
    public void open() {
        // Set before the activity is built so the mounted state is already in place when setup()
        // runs the create, start and resume steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("phoneNumber", "13800000001")).setup();
        a = controller.get();
    }

    @After
    public void reset() {
        // Both hooks are static, so they outlive the activity; clearing them keeps a location or
        // error code set by one test out of the next one.
        LocationClient.setTestLocation(null);
        SpeechRecognizer.initCode = SpeechRecognizer.listenCode = 0;
    }

    /**
     * Drains the main looper first so queued work has run, then returns the WebView's last loaded
     * URL, or null when nothing was loaded, as the offline test relies on.
     */
    private String js() {
        shadowOf(getMainLooper()).idle();
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private void grant(String... permissions) {
        shadowOf(a.getApplication()).grantPermissions(permissions);
    }

    /**
     * Opens the picture chooser and idles so its dialog fragment is committed, taking it as the
     * first fragment. Clicks row item (0 gives camera capture, 1 gives the album in the tests
     * below) and returns the activity started for result, or null if none started.
     */
    private IntentForResult pick(int item) {
        a.getPic("onPic");
        shadowOf(getMainLooper()).idle();
        PicDialogFragment f = (PicDialogFragment) a.getSupportFragmentManager().getFragments().get(0);
        ((AlertDialog) f.getDialog()).getListView().performItemClick(null, item, item);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * Encodes a blank 64x48 RGB image in the given ImageIO format, so the activity receives bytes
     * it can really decode rather than an empty file.
     */
    private static byte[] image(String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    @Test
    public void getPicSendsTheCameraPhoto() throws Exception {
        // Both permissions are granted up front so the camera row starts the capture intent
        // directly instead of asking for permissions.
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        IntentForResult camera = pick(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(100, camera.requestCode);
        // The capture is simulated by writing the JPEG to the path the activity exposes as
        // picFileFullName, then returning RESULT_OK with no data intent.
        Files.write(new File(WebActivity.picFileFullName).toPath(), image("jpg"));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Expected shape is onPic("<base64>","<digits>.jpg","image\/jpg"); slashes inside the
        // JSON-quoted strings appear escaped as \/.
        assertTrue(js().matches("javascript:onPic\\(\"[A-Za-z0-9+\\\\/=]+\",\"\\d+\\.jpg\",\"image\\\\/jpg\"\\)"));
    }

    @Test
    public void getPicSendsTheAlbumPicture() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        IntentForResult album = pick(1);
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image("png")));
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Polls at most 200 times at 25 ms, about 5 seconds, because the album picture is not
        // assumed to reach the page in one looper pass; String.valueOf turns a null URL into
        // "null" so startsWith cannot throw.
        for (int n = 0; n < 200 && !String.valueOf(js()).startsWith("javascript:onPic"); n++) Thread.sleep(25);
        // Unlike the camera photo, an album picture is sent under the fixed name temp_image.png.
        assertTrue(js().matches("javascript:onPic\\(\"[A-Za-z0-9+\\\\/=]+\",\"temp_image.png\",\"image\\\\/png\"\\)"));
    }

    @Test
    public void getQRcodeOpensTheScannerAndSendsItsText() {
        grant(Manifest.permission.CAMERA);
        a.getQRcode("onQR");
        IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(102, scan.requestCode);
        assertEquals("com.galdarix.i.haier.zxing.CaptureActivity",
                a.getPackageManager().resolveActivity(scan.intent, 0).activityInfo.name);
        // The scanned text comes back in the QRString extra; in the answer each slash of the URL
        // is escaped as \/.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("QRString", "http://x.example/a"));
        assertEquals("javascript:onQR(\"http:\\/\\/x.example\\/a\")", js());
        // A result with no QRString extra loads nothing and shows the not-recognized toast
        // instead.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent());
        assertEquals("二维码未识别", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getRecordeSendsTheDictatedSentence() {
        grant(Manifest.permission.RECORD_AUDIO);
        a.getRecorde("onVoice");
        shadowOf(getMainLooper()).idle();
        // The dialog is read from the private field mIatDialog; its shown flag and listener let
        // the test see the dialog opened and feed it results.
        RecognizerDialog dialog = ReflectionHelpers.getField(a, "mIatDialog");
        assertTrue(dialog.shown);
        assertEquals(a.getString(R.string.text_begin), ShadowToast.getTextOfLatestToast());
        // Two results: sn 1 carries two words and is not last, sn 2 carries only the full stop and
        // is last. The expected sentence joins the words and drops the trailing punctuation,
        // giving "空调坏了".
        dialog.listener.onResult(new RecognizerResult("{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":\"空调\"}]},{\"cw\":[{\"w\":\"坏了\"}]}]}"), false);
        dialog.listener.onResult(new RecognizerResult("{\"sn\":2,\"ws\":[{\"cw\":[{\"w\":\"。\"}]}]}"), true);
        assertEquals("javascript:onVoice(\"空调坏了\")", js());
    }

    @Test
    public void speechFailuresShowTheirTips() {
        // Fetched before getRecorde, so the dialog already exists after setup and the same
        // instance receives the errors.
        RecognizerDialog dialog = ReflectionHelpers.getField(a, "mIatDialog");
        grant(Manifest.permission.RECORD_AUDIO);
        a.getRecorde("onVoice");
        shadowOf(getMainLooper()).idle();
        // An error whose text carries code 20006 is mapped to the record-permission tip, while any
        // other error shows its own text unchanged.
        dialog.listener.onError(new SpeechError("启动录音失败(错误码:20006)"));
        assertEquals("请前往设置界面开启录音权限", ShadowToast.getTextOfLatestToast());
        dialog.listener.onError(new SpeechError("网络连接异常"));
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());

        // With the show-dialog preference off, getRecorde listens without the dialog, so the
        // forced listenCode 20006 surfaces as the dictation-failed toast with that code.
        a.getSharedPreferences("com.iflytek.setting", Context.MODE_PRIVATE).edit()
                .putBoolean(a.getString(R.string.pref_key_iat_show), false).commit();
        SpeechRecognizer.listenCode = 20006;
        a.getRecorde("onVoice");
        shadowOf(getMainLooper()).idle();
        assertEquals("听写失败,错误码：20006", ShadowToast.getTextOfLatestToast());

        // A non-zero initCode makes the next activity's recognizer initialization fail during
        // setup, which toasts the init code.
        SpeechRecognizer.initCode = 21001;
        Robolectric.buildActivity(WebActivity.class, new Intent()).setup();
        assertEquals("初始化失败，错误码：21001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getAddressSendsTheLocatedAddress() {
        // The first call answers the not-located text and only the next call answers the address.
        // "山东省" and "青岛市" lose their trailing 省 and 市, while the district is kept: "山东 青岛 崂山区".
        LocationClient.setTestLocation(new BDLocation("山东省", "青岛市", "崂山区"));
        a.getAddress("onAddr");
        assertEquals("javascript:onAddr(\"暂时获取不到您的位置\")", js());
        a.getAddress("onAddr");
        assertEquals("javascript:onAddr(\"山东 青岛 崂山区\")", js());

        // A location with an empty province leaves the stored address unchanged.
        a.myListener.onReceiveLocation(new BDLocation("", "青岛市", "市南区"));
        assertEquals("山东 青岛 崂山区", a.address);
        // After destroy, a new location request no longer updates the address, so the earlier
        // value is still there.
        controller.destroy();
        LocationClient.setTestLocation(new BDLocation("北京市", "北京市", "东城区"));
        a.mLocationClient.requestLocation();
        shadowOf(getMainLooper()).idle();
        assertEquals("山东 青岛 崂山区", a.address);
    }

    @Test
    public void getNetStateSendsTheConnectionState() {
        // Robolectric starts with an active network, which answers "connect"; a null active
        // NetworkInfo answers "not_connect".
        a.getNetState("onNet");
        assertEquals("javascript:onNet(\"connect\")", js());
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.getNetState("onNet");
        assertEquals("javascript:onNet(\"not_connect\")", js());
    }

    @Test
    public void offlineStartOffersRetry() {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same online state can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Built while offline: the activity shows a dialog and loads nothing, so js() returns
        // null.
        a = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("entryPoint", "scan")).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(js());
        // Retrying while still offline shows another dialog rather than loading the page.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Once online, the retry loads the page with the entryPoint extra appended as the last
        // query parameter.
        assertTrue(js().endsWith("&entryPoint=scan"));
    }

    @Test
    public void getPhoneNumberOpensTheDialler() {
        // An empty number starts no activity.
        a.getPhoneNumber("");
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        a.getPhoneNumber("4006999999");
        shadowOf(getMainLooper()).idle();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4006999999", dial.getDataString());
    }

    @Test
    public void outsideSitesOpenInTheBrowserWithoutTheBridge() {
        WebView web = (WebView) a.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the WebView load that host itself; for other hosts the client returns true
        // and hands the URL to an ACTION_VIEW intent instead.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://emc-web.example:9000/card/list"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/page"));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://other.example/page", view.getDataString());
    }

    @Test
    public void getCloseAllClosesThePage() {
        a.getCloseAll();
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedOrInterruptedPermissionsStopTheAction() {
        // Without granted permissions, the permission request shows up as an activity started for
        // result with code 200, the same code the camera tip is paired with below.
        a.getQRcode("onQR");
        assertEquals(200, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // Request codes and tips pair by index: a denial for each code must show its own tip.
        int[] codes = {231, 232, 200, 206};
        String[] tips = {"需要相机与储存权限", "需要访问储存空间权限", "需要相机权限", "需要录音权限"};
        for (int i = 0; i < codes.length; i++) {
            a.onRequestPermissionsResult(codes[i], new String[]{"p"}, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
        }
        // Empty arrays, as for an interrupted request, are handled like a refusal: the camera tip
        // is shown and nothing is started.
        a.onRequestPermissionsResult(200, new String[0], new int[0]);
        assertEquals("需要相机权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // Granting on code 200 resumes the pending action and opens the scanner with code 102.
        a.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(102, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }
}
