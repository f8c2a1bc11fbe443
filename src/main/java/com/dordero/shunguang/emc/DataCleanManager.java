/*
 * Measures and empties the app's internal and external cache directories. Both walks are recursive
 * and skip a null directory, such as an absent external cache.
 */
package com.dordero.shunguang.emc;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存管理：应用内外两个缓存目录
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) {
        double size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Divides by 1024 until under 1024 or at GB; e.g. 1,572,864 bytes gives 1.5MB.
        for (; size >= 1024 && i < units.length - 1; i++) {
            size /= 1024;
        }
        return String.format(Locale.US, "%.1f%s", size, units[i]);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            // listFiles returns null for a plain file, which then counts by its length.
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteContents(f);
                // Children are emptied first because delete removes only empty directories; the
                // cache directories themselves remain.
                f.delete();
            }
        }
    }
}
