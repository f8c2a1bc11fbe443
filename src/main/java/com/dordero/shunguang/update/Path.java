/*
 * Holds the app's internal files directory path, read once at construction.
 */
package com.dordero.shunguang.update;

import android.content.Context;

/**
 * 应用的数据目录
 */
public class Path {
    public final String DATA_PATH;

    public Path(Context context) {
        DATA_PATH = context.getFilesDir().getPath();
    }
}
