/*
 * Logs error-level messages under one fixed tag.
 */
package com.galdarix.i.haier.utils;

import android.util.Log;

public class L {
    private static final String TAG = "warranty";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
