/*
 * Drives CaptureActivity with synthetic NV21 preview frames fed straight into the camera's preview
 * callback. open() builds the activity, optionally as if started for result, then fires the
 * preview surface callbacks. frame() draws a QR code into the luminance plane of a blank frame.
 * The tests check two cases: with a caller, a decoded frame returns its text and finishes; without
 * one, the result panel is shown and its button acts on the text type.
 */
package com.galdarix.i.haier.zxing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.galdarix.i.haier.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private static CaptureActivity open(boolean forResult) {
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class,
                new Intent("com.test.activity.CALL_sc"));
        // Setting a calling activity before setup is what makes this run count as started for
        // result.
        if (forResult) shadowOf(c.get()).setCallingActivity(new ComponentName("com.dordero.shunguang", "Web"));
        CaptureActivity a = c.setup().get();
        SurfaceView preview = a.findViewById(R.id.preview_view);
        // The callbacks are invoked by hand so that code waiting for surfaceCreated runs before
        // any frame is delivered.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        return a;
    }

    /** a 640x480 NV21 preview frame showing the QR code of text (blank for null) */
    private static byte[] frame(String text) throws Exception {
        // NV21 holds 640*480 luminance bytes followed by half as many chroma bytes, 460800 in
        // total. Filling them with 0xff gives a white frame.
        byte[] yuv = new byte[640 * 480 * 3 / 2];
        Arrays.fill(yuv, (byte) 0xff);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++)
                for (int x = 0; x < 240; x++) if (m.get(x, y)) yuv[(y + 120) * 640 + x + 200] = 0;
        }
        return yuv;
    }

    @Test
    public void decodesAPreviewFrameForTheCaller() throws Exception {
        CaptureActivity a = open(true);
        // A blank frame decodes to nothing, so the activity stays open.
        shadowOf(a.camera).invokePreviewCallback(frame(null));
        assertFalse(a.isFinishing());
        shadowOf(a.camera).invokePreviewCallback(frame("SN:0123-AB/9"));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("SN:0123-AB/9", shadowOf(a).getResultIntent().getStringExtra("QRString"));
    }

    @Test
    public void withoutACallerShowsTheResultWithItsAction() throws Exception {
        CaptureActivity a = open(false);
        // URL text is titled with result_uri and its button opens an ACTION_VIEW intent for the
        // URL.
        shadowOf(a.camera).invokePreviewCallback(frame("http://emc-web.example/card"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.result_view).getVisibility());
        assertEquals(a.getString(R.string.result_uri), ((TextView) a.findViewById(R.id.result_title)).getText().toString());
        a.findViewById(R.id.result_button).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://emc-web.example/card", view.getDataString());

        a = open(false);
        shadowOf(a.camera).invokePreviewCallback(frame("SN0123"));
        // Plain text gets the button_3 title, and its button toasts the text back.
        assertEquals(a.getString(R.string.button_3), ((TextView) a.findViewById(R.id.result_title)).getText().toString());
        a.findViewById(R.id.result_button).performClick();
        assertEquals("SN0123", ShadowToast.getTextOfLatestToast());
    }
}
