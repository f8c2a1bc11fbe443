/*
 * Constants for the preferences file name and an image folder under external storage, fixed once
 * at class load.
 */
package com.galdarix.i.haier.config;

import android.os.Environment;

public class AppConfig {
    public static final String PREFERENCE_NAME = "warranty";
    public static final String COMPLETE_IMAGE_FOLDER_PATH = Environment.getExternalStorageDirectory() + "/warranty/images";
}
