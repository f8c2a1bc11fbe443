/*
 * Drives SelectVideoActivity the way the app reaches it. The host's MediasPlugin.StartMedias opens
 * the camera screen, and that screen's album button starts the picker. A test content provider
 * registered under the "media" authority supplies the video rows, and loading is polled until it
 * ends. Only videos within the duration and size limits appear, grouped by folder, and tapping one
 * returns its path and size as the activity result. A provider whose query throws must leave the
 * load-failed prompt showing.
 */
package projects.jgy.com.videolist;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cjt2325.cameralibrary.JCameraView;
import com.dordero.shunguang.CordovaHost;
import com.dordero.shunguang.QueryProvider;
import com.solvilio.medias.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoActivityTest {

    /** The device's videos as MediaStore lists them: path, duration (ms), size (bytes), folder. */
    public static class Videos extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Worked against the limits: ok.mp4 (10000 ms, 1 MiB) is shown; short.mp4 at 4999 ms
            // is below 5 s, long.mp4 at 30001 ms is above 30 s, and big.mp4 is one byte over 50
            // MiB, so all three are left out; wx.mp4 sits exactly on 30000 ms and 50 MiB and is
            // shown, so both bounds are inclusive, and the grid holds 2.
            c.addRow(new Object[]{"/sdcard/DCIM/Camera/ok.mp4", 10000, 1 << 20, "Camera"});
            c.addRow(new Object[]{"/sdcard/DCIM/Camera/short.mp4", 4999, 1 << 20, "Camera"});
            c.addRow(new Object[]{"/sdcard/DCIM/Camera/long.mp4", 30001, 1 << 20, "Camera"});
            c.addRow(new Object[]{"/sdcard/DCIM/Camera/big.mp4", 10000, (50 << 20) + 1, "Camera"});
            c.addRow(new Object[]{"/sdcard/WeiXin/wx.mp4", 30000, 50 << 20, "WeiXin"});
            return c;
        }
    }

    /** Opened as the page does: StartMedias("5s", "30s", 5, 50), then the record screen's album button. */
    private static SelectVideoActivity open() throws Exception {
        CordovaHost host = new CordovaHost();
        // Storage, audio and camera are granted up front so the flow through the plugin and the
        // camera screen is not held up by a permission request.
        shadowOf(host.activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, CAMERA);
        host.run("MediasPlugin", "StartMedias", "5s", "30s", 5, 50);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(host.activity).getNextStartedActivity()).setup().get();
        ((JCameraView) camera.findViewById(com.dordero.shunguang.R.id.jcameraview)).photoImage().performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class, intent).setup().get();
        // Loading finishes asynchronously, so the loop polls up to 500 times, 10 ms apart (about 5
        // s), idling the main looper each time so posted UI updates run, until loading_view is no
        // longer visible.
        for (int i = 0; i < 500 && activity.findViewById(R.id.loading_view).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Only videos within the duration and size limits are shown, by folder; the tapped one is returned. */
    @Test
    public void showsTheVideosWithinTheLimitsAndReturnsThePickedOne() throws Exception {
        // "media" is MediaStore's authority, so registering Videos under it routes the activity's
        // MediaStore queries to this cursor.
        Robolectric.buildContentProvider(Videos.class).create("media");
        SelectVideoActivity activity = open();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());

        activity.findViewById(R.id.select_video).performClick();
        ListView albums = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(3, albums.getAdapter().getCount());
        // The album list has three entries and position 2 is the WeiXin folder, which keeps only
        // wx.mp4.
        albums.performItemClick(null, 2, 2);
        assertEquals("WeiXin", ((TextView) activity.findViewById(R.id.select_video)).getText().toString());
        assertEquals(1, grid.getAdapter().getItemCount());

        // A RecyclerView creates no child views until it is measured and laid out, so the grid is
        // sized to 480x800 before its first child is clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("/sdcard/WeiXin/wx.mp4", shadowOf(activity).getResultIntent().getStringExtra("urlFile"));
        // urlSize is a long extra: 50 << 20 is 52428800 bytes, the size of wx.mp4.
        assertEquals(50L << 20, shadowOf(activity).getResultIntent().getLongExtra("urlSize", 0));
    }

    /** Videos the app may not read. */
    public static class Denied extends Videos {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Throwing from query must end loading without crashing the screen and leave tv_prompt
            // visible.
            throw new SecurityException();
        }
    }

    /** When the videos can't be read the screen says so. */
    @Test
    public void unreadableVideosShowLoadFailed() throws Exception {
        Robolectric.buildContentProvider(Denied.class).create("media");
        assertEquals(View.VISIBLE, open().findViewById(R.id.tv_prompt).getVisibility());
    }
}
