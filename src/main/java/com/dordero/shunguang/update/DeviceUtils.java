/*
 * Reads this app's versionCode from the package manager, returning 0 if the package lookup fails.
 */
package com.dordero.shunguang.update;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
