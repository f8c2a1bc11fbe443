/*
 * Encodes a bitmap as Base64 JPEG at quality 80, so transparency is lost, unlike the PNG in
 * HaierUtils; a null bitmap gives null.
 */
package com.galdarix.i.haier.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PictureUtils {
    public static String bitmapToString(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
