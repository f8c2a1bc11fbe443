/*
 * Runs MediasPlugin through CordovaHost. It covers the permission checks and record flow of
 * StartMedias, downloadVideo in save mode 0 and play mode 1, failed and truncated downloads, and
 * argument checks. file() writes zero-filled files under external storage and is shared with
 * CameraActivityTest. StubServer.start() is called before any test that fetches the shop URLs.
 */
package com.solvilio.medias;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.cjt2325.cameralibrary.JCameraView;
import com.dordero.shunguang.CordovaHost;
import com.dordero.shunguang.R;
import com.dordero.shunguang.update.Path;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MediasPluginTest {
    private final CordovaHost host = new CordovaHost();

    /**
     * Creates missing parent folders and overwrites the file with the given number of zero bytes;
     * package-private so CameraActivityTest can use it.
     */
    static File file(String path, int bytes) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /** StartMedias opens the record screen with the limits in ms; the recording it returns is answered with its first frame. */
    @Test
    public void startMediasAnswersTheRecordedVideo() throws Exception {
        // All three permissions are granted so StartMedias opens the record screen without asking.
        shadowOf(host.activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, CAMERA);
        // "10s" and "60s" become 10000 and 60000 ms, while 5 and 50 pass through as ysMinSize and
        // videoSize.
        CordovaHost.Answer answer = host.run("MediasPlugin", "StartMedias", "10s", "60s", 5, 50);
        Intent open = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(10000, open.getIntExtra("minTime", 0));
        assertEquals(60000, open.getIntExtra("maxTime", 0));
        assertEquals(5, open.getIntExtra("ysMinSize", 0));
        assertEquals(50, open.getIntExtra("videoSize", 0));

        // Building the camera from the very intent that was started gives it the same extras.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        File video = file("JCamera/v.mp4", 1000);
        ((JCameraView) camera.findViewById(R.id.jcameraview)).recorded(video.getPath(),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // 1000 bytes is below the 5 MB limit, so no compression runs and the result is already set
        // without polling.
        assertEquals(101, shadowOf(camera).getResultCode());
        // The camera's result is delivered back to the host under code 101, which produces the
        // plugin answer.
        shadowOf(host.activity).receiveResult(open, 101, shadowOf(camera).getResultIntent());
        JSONObject json = new JSONObject(answer.results.get(0).getStrMessage());
        assertEquals(video.getPath(), json.getString("videoFile"));
        assertTrue(new File(json.getString("imageFile")).exists());
    }

    /** Without the permissions StartMedias asks for them; refused, it shows the settings dialog and gives no answer. */
    @Test
    public void refusedPermissionsShowTheSettingsDialog() throws Exception {
        CordovaHost.Answer answer = host.run("MediasPlugin", "StartMedias", "5s", "30s", 5, 50);
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        // The three permissions are requested together in this order.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, CAMERA}, asked.requestedPermissions);
        host.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED});
        assertEquals("请到设置-权限管理中开启", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("相机、录音、读写权限"));
        assertTrue(answer.results.isEmpty());

        // an interrupted storage request (no results) does nothing
        host.run("MediasPlugin", "downloadVideo", "http://cdn.shop.example/media/v0.mp4", 0);
        asked = shadowOf(host.activity).getLastRequestedPermission();
        // Empty arrays must not throw; the test checks nothing further.
        host.activity.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
    }

    /** downloadVideo saves the video into DCIM/Camera once; again it only toasts; a failed fetch errs. */
    @Test
    public void downloadVideoSavesIntoTheGallery() throws Exception {
        StubServer.start();
        shadowOf(host.activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        String url = "http://cdn.shop.example/media/v1.mp4";
        // The saved name is download_ plus the URL's last segment, so v1.mp4 becomes
        // DCIM/Camera/download_v1.mp4.
        assertEquals("下载完成", host.run("MediasPlugin", "downloadVideo", url, 0).await().getStrMessage());
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/download_v1.mp4");
        assertEquals("stand-in video v1.mp4", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        // A second request for the same URL sends no result and only toasts that the file was
        // already downloaded.
        assertTrue(host.run("MediasPlugin", "downloadVideo", url, 0).results.isEmpty());
        assertEquals("文件已经下载", ShadowToast.getTextOfLatestToast());
        // A host under .invalid cannot be resolved, so the fetch fails with the download-failed
        // message.
        assertEquals("下载失败", host.run("MediasPlugin", "downloadVideo", "http://nohost.invalid/v2.mp4", 0).await().getStrMessage());
    }

    /** A download answered with an error status, or cut off midway, errs and leaves no video to be taken as done. */
    @Test
    public void aFailedDownloadLeavesNoVideo() throws Exception {
        StubServer.start();
        shadowOf(host.activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertEquals("下载失败", host.run("MediasPlugin", "downloadVideo", "http://cdn.shop.example/gone/v4.mp4", 0).await().getStrMessage());
        // Bound to port 0 for a free port; the handler promises 100000 bytes, sends 10 and closes,
        // so the body is cut short.
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 100000);
            ex.getResponseBody().write(new byte[10]);
            ex.getResponseBody().flush();
            ex.close();
        });
        cut.start();
        try {
            String url = "http://127.0.0.1:" + cut.getAddress().getPort() + "/v5.mp4";
            PluginResult cutOff = host.run("MediasPlugin", "downloadVideo", url, 0).await();
            assertEquals(PluginResult.Status.ERROR.ordinal(), cutOff.getStatus());
            assertEquals("保存失败", cutOff.getStrMessage());
            // Asking again fails the same way, so the partial file was not kept and mistaken for a
            // finished download.
            assertEquals("保存失败", host.run("MediasPlugin", "downloadVideo", url, 0).await().getStrMessage());
        } finally {
            cut.stop(0);
        }
        assertArrayEquals(new String[0], camera.list());
    }

    /** Play mode answers the URL at once and caches the video; later it answers the cached file. */
    @Test
    public void downloadVideoPlayModeAnswersTheCachedCopy() throws Exception {
        StubServer.start();
        String url = "http://cdn.shop.example/media/v3.mp4";
        // Play mode answers the URL in the same call, so results can be read without await.
        assertEquals(url, host.run("MediasPlugin", "downloadVideo", url, 1).results.get(0).getStrMessage());
        // The cache copy lives under DATA_PATH/video with the URL's file name; it is polled for up
        // to about 5 seconds until it has content.
        File cached = new File(new Path(host.activity).DATA_PATH + "/video/v3.mp4");
        for (int i = 0; i < 500 && cached.length() == 0; i++) Thread.sleep(10);
        assertEquals(cached.getPath(), host.run("MediasPlugin", "downloadVideo", url, 1).results.get(0).getStrMessage());
    }

    /** Unreadable StartMedias args are an invalid action, downloadVideo without args a JSON error; an empty URL gets no answer. */
    @Test
    public void badArgs() throws Exception {
        // Missing arguments and a non-numeric ysMinSize are both rejected as invalid actions.
        assertFalse(host.run("MediasPlugin", "StartMedias").valid);
        assertFalse(host.run("MediasPlugin", "StartMedias", "5s", "30s", "big", 50).valid);
        // downloadVideo without a URL argument lets a JSONException escape from run.
        assertThrows(JSONException.class, () -> host.run("MediasPlugin", "downloadVideo"));
        CordovaHost.Answer empty = host.run("MediasPlugin", "downloadVideo", "", 0);
        assertTrue(empty.valid);
        assertTrue(empty.results.isEmpty());
        // An action the plugin does not know is invalid.
        assertFalse(host.run("MediasPlugin", "record").valid);
    }
}
