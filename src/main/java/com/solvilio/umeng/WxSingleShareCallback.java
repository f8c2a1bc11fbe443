/*
 * Turns a WeChat SDK response into a Cordova reply: errCode 0 succeeds with "WEIXIN", and any
 * other code is sent as the error value.
 */
package com.solvilio.umeng;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.apache.cordova.CallbackContext;

/**
 * 微信分享回调监听
 */

public class WxSingleShareCallback implements ShareMultiplePictures.ShareCallback {

    private CallbackContext callbackContext;

    public WxSingleShareCallback(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public void onResp(BaseResp resp) {
        int result = resp.errCode;
        if(result != 0) {
            callbackContext.error(result);
        } else {
            callbackContext.success("WEIXIN");
        }
    }
}
