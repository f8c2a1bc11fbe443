/*
 * Receives a WeChat payment result: handleIntent routes the launching intent to onResp, which
 * rebroadcasts the outcome inside this app and then closes the screen.
 */
package com.dordero.shunguang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：把结果广播给WXPayReceiver
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is null here; the API object is used just to decode the intent that started
        // this activity and call back this handler.
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // setPackage limits delivery to receivers in this app; errCode travels as "result" and
        // errStr as "errStr".
        sendBroadcast(new Intent("com.solvilio.wechat.pay.WechatPlugin").setPackage(getPackageName())
                .putExtra("result", resp.errCode).putExtra("errStr", resp.errStr));
        finish();
    }
}
