// Stand-in for the old Umeng social API's QZoneSsoHandler (QZone).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {}
}
