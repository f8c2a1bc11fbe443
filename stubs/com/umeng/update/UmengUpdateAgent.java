// Stand-in for Umeng update's UmengUpdateAgent: never finds an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static void update(Context context) {}

    public static void setUpdateOnlyWifi(boolean onlyWifi) {}
}
