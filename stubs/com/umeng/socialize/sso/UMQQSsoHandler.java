// Stand-in for the old Umeng social API's UMQQSsoHandler (QQ).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {}
}
