/*
 * Builds CameraActivity with a ysMinSize extra and drives its JCameraView directly. It covers the
 * album thumbnail when many pictures share a timestamp, compression of a recording over the size
 * limit, and the album-picker path for a picked video. result() waits for the activity to finish
 * and requires result code 101 before reading the result intent.
 */
package com.solvilio.medias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.cjt2325.cameralibrary.JCameraView;
import com.dordero.shunguang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import projects.jgy.com.videolist.SelectVideoActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * camera(0) puts any non-empty recording over the limit, so even 1000 bytes takes the
     * compression path.
     */
    private static CameraActivity camera(int ysMinSize) {
        return Robolectric.buildActivity(CameraActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CameraActivity.class).putExtra("ysMinSize", ysMinSize)).setup().get();
    }

    /** The compression runs in the background; its result comes on the main thread. */
    private static Intent result(CameraActivity camera) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each round so a
        // posted result can finish the activity.
        for (int i = 0; i < 500 && !camera.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(101, shadowOf(camera).getResultCode());
        return shadowOf(camera).getResultIntent();
    }

    /** The album button shows the newest picture, also when many pictures share a modification time. */
    @Test
    public void anAlbumWithEqualTimesOpens() throws Exception {
        // 96 one-byte files with i % 3 giving only three times, a second apart, so 32 files share
        // each time.
        for (int i = 0; i < 96; i++) {
            File f = MediasPluginTest.file("DCIM/Camera/p" + i + ".jpg", 1);
            assertTrue(f.setLastModified(1_600_000_000_000L + i % 3 * 1000));
        }
        // The check passes only if setup completes with this album and the photo image ends up
        // with FIT_XY scale.
        assertEquals(ImageView.ScaleType.FIT_XY, ((JCameraView) camera(5).findViewById(R.id.jcameraview)).photoImage().getScaleType());
    }

    /** A recording over ysMinSize MB is compressed: the copy in Compress/ is returned and the recording removed. */
    @Test
    public void aLargeRecordingIsCompressed() throws Exception {
        CameraActivity camera = camera(0);
        File video = MediasPluginTest.file("JCamera/big.mp4", 1000);
        ((JCameraView) camera.findViewById(R.id.jcameraview)).recorded(video.getPath(),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        String url = result(camera).getStringExtra("url");
        assertTrue(url.contains("/Compress/video_"));
        // The compressed copy keeps the 1000-byte length here.
        assertEquals(1000, new File(url).length());
        assertFalse(video.exists());
    }

    /** The album button opens the picker with the limits; a picked video over the limit comes back compressed and stays. */
    @Test
    public void aPickedVideoComesBackCompressed() throws Exception {
        // Only ysMinSize is in the intent, yet the picker still receives 5000 ms, 30000 ms and
        // size 50.
        CameraActivity camera = camera(5);
        ((JCameraView) camera.findViewById(R.id.jcameraview)).photoImage().performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(SelectVideoActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(5000, pick.getIntExtra("minDuration", 0));
        assertEquals(30000, pick.getIntExtra("maxDuration", 0));
        assertEquals(50, pick.getIntExtra("videoSize", 0));

        File video = MediasPluginTest.file("DCIM/Camera/p.mp4", 1000);
        // Registers a frame at time 1 for this path so a thumbnail can be taken from the picked
        // video.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("urlFile", video.getPath()).putExtra("urlSize", 6L * 1024 * 1024));
        Intent result = result(camera);
        assertTrue(result.getStringExtra("url").contains("/Compress/video_"));
        assertTrue(new File(result.getStringExtra("path")).exists());
        // Unlike a recording, the picked original is kept.
        assertTrue(video.exists());
    }
}
