// Stand-in for Umeng social's UMImage (both the old and the 6.x API).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    public UMImage(Context context, String url) {}

    public UMImage(Context context, File file) {}

    public UMImage(Context context, Bitmap bitmap) {}

    public void setThumb(UMImage thumb) {}
}
