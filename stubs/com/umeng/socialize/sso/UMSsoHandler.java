// Stand-in for the old Umeng social API's UMSsoHandler: no platform app is called, so there is no result to take.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
    public void addToSocialSDK() {}

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
