/*
 * Checks WechatPayPlugin. Its pay action sends no result until WeChat's reply reaches
 * WXPayEntryActivity.onResp, which also finishes that screen. errCode 0 answers OK with the
 * message "0", -1 answers an error carrying errStr, and -2 answers a fixed cancel message.
 * checkAppInstalled answers "true" or "false" depending on whether a package named com.tencent.mm
 * is installed.
 */
package com.solvilio.wechat.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.dordero.shunguang.CordovaHost;
import com.dordero.shunguang.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatPayPluginTest {
    /**
     * A pay order with every key the plugin reads; an order with only partnerid makes run throw
     * JSONException instead.
     */
    private static final String ORDER = "{\"partnerid\":\"p\",\"package\":\"Sign=WXPay\",\"prepayid\":\"wx1\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"S\"}";
    private final CordovaHost host = new CordovaHost();

    /** Pays, then WeChat answers through the pay entry screen with errCode / errStr. */
    private PluginResult pay(int errCode, String errStr) throws Exception {
        CordovaHost.Answer answer = host.run("WechatPayPlugin", "pay", ORDER);
        assertTrue(answer.results.isEmpty());
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        // A fresh WXPayEntryActivity is built for each reply; only after its onResp does the
        // pending pay call get its answer, which is why results is empty before and await is read
        // after.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        return answer.await();
    }

    @Test
    public void payAnswersTheResultWeChatSends() throws Exception {
        PluginResult paid = pay(0, null);
        assertEquals(PluginResult.Status.OK.ordinal(), paid.getStatus());
        assertEquals("0", paid.getMessage());

        PluginResult failed = pay(-1, "签名错误");
        assertEquals(PluginResult.Status.ERROR.ordinal(), failed.getStatus());
        assertEquals("签名错误", failed.getStrMessage());

        // With errCode -2 the cancel text is answered even though errStr is null.
        assertEquals("您已取消支付", pay(-2, null).getStrMessage());
    }

    @Test
    public void checkAppInstalledAnswersTrueOrFalse() throws Exception {
        assertEquals("false", host.run("WechatPayPlugin", "checkAppInstalled").results.get(0).getStrMessage());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        shadowOf(host.activity.getPackageManager()).installPackage(wechat);
        assertEquals("true", host.run("WechatPayPlugin", "checkAppInstalled").results.get(0).getStrMessage());
    }

    @Test
    public void aPayWithoutAKeyIsAJsonErrorAndUnknownActionsGetNoAnswer() throws Exception {
        assertThrows(JSONException.class, () -> host.run("WechatPayPlugin", "pay", "{\"partnerid\":\"p\"}"));
        // Unlike the other plugins tested here, an unknown action comes back valid, but no result
        // is ever added.
        CordovaHost.Answer answer = host.run("WechatPayPlugin", "refund");
        assertTrue(answer.valid);
        assertTrue(answer.results.isEmpty());
    }
}
