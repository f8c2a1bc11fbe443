/*
 * Scans barcodes from the live camera preview. surfaceCreated opens the camera and asks for a
 * single preview frame. onPreviewFrame decodes that frame and either asks for the next one or
 * passes the result to handleDecode. A caller that started this screen for a result gets the text
 * back at once; otherwise the result view shows a title, the text and one button from a
 * ResultHandler. surfaceDestroyed releases the camera.
 */
package com.galdarix.i.haier.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.galdarix.i.haier.R;
import com.galdarix.i.haier.android.camera.open.OpenCameraManager;
import com.galdarix.i.haier.android.decode.IntentSource;
import com.galdarix.i.haier.android.result.ResultHandler;
import com.galdarix.i.haier.android.result.ResultHandlerFactory;

import java.io.IOException;

// 扫码界面：逐帧解码相机预览，结果以 "QRString" 返回调用方
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    Camera camera;
    private IntentSource source;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        // getCallingActivity is non-null only when this screen was started with
        // startActivityForResult, and that decides whether the text is returned or shown.
        source = getCallingActivity() != null ? IntentSource.NATIVE_APP_INTENT : IntentSource.NONE;
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If open() gives null, the screen closes without a preview.
        camera = new OpenCameraManager().build().open();
        if (camera == null) {
            finish();
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            finish();
            return;
        }
        camera.startPreview();
        // One-shot: a single frame arrives, and onPreviewFrame re-arms the callback only after a
        // failed decode, so scanning stops after the first hit.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Clears the pending callback, then stops and releases; camera is nulled so that a
            // repeated call does nothing.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera c) {
        Camera.Size size = c.getParameters().getPreviewSize();
        // Covers the whole preview area; with the default NV21 format, the first width*height
        // bytes are the luminance plane this source reads.
        PlanarYUVLuminanceSource frame = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            handleDecode(reader.decode(new BinaryBitmap(new HybridBinarizer(frame))));
        } catch (ReaderException e) {
            // No code was found in this frame, so it requests the next frame and tries again.
            c.setOneShotPreviewCallback(this);
        }
    }

    private void handleDecode(Result rawResult) {
        if (source == IntentSource.NATIVE_APP_INTENT) {
            setResult(RESULT_OK, new Intent().putExtra("QRString", rawResult.getText()));
            finish();
            return;
        }
        // Only the first button (index 0) is wired, whatever getButtonCount reports.
        final ResultHandler handler = ResultHandlerFactory.makeResultHandler(this, rawResult);
        ((TextView) findViewById(R.id.result_title)).setText(handler.getDisplayTitle());
        ((TextView) findViewById(R.id.result_text)).setText(handler.getResult().getDisplayResult());
        Button button = (Button) findViewById(R.id.result_button);
        button.setText(handler.getButtonText(0));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.handleButtonPress(0);
            }
        });
        findViewById(R.id.result_view).setVisibility(View.VISIBLE);
    }
}
