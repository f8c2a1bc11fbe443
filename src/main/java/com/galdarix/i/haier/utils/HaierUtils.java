/*
 * Image and storage helpers: they create the image folder, decode a scaled-down bitmap, copy
 * streams, and Base64-encode a bitmap as PNG.
 */
package com.galdarix.i.haier.utils;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.galdarix.i.haier.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HaierUtils {
    public static SharedPreferences haierSharedPreference;

    public static void createAppFolder() {
        new File(AppConfig.COMPLETE_IMAGE_FOLDER_PATH).mkdirs();
    }

    // 按目标宽高取整数倍采样解码，避免大图占满内存
    public static Bitmap ShrinkBitmap(String file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the header to fill outWidth and outHeight, allocating no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        // The larger ratio wins so both sides fit: a 4000x3000 file with a 1000x1000 target gives
        // max(4, 3) = 4, and the decoder may round a value that is not a power of two down.
        options.inSampleSize = Math.max((int) Math.ceil(options.outWidth / (float) width),
                (int) Math.ceil(options.outHeight / (float) height));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Copies until end of stream; neither stream is flushed or closed here.
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
    }

    public static String getBase64String(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; NO_WRAP yields one line with no
        // line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
