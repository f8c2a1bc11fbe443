// Stand-in for xUtils 2 BitmapUtils: the callers only switch its caches off and close them.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
    public BitmapUtils(Context context) {
    }

    public void configDiskCacheEnabled(boolean enabled) {
    }

    public void configMemoryCacheEnabled(boolean enabled) {
    }

    public void closeCache() {
    }
}
