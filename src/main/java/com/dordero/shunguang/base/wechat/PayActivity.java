/*
 * Drives a WeChat app payment in three steps that share this activity's fields. GetPrepayIdTask
 * posts a signed unified-order XML and keeps the parsed reply in resultunifiedorder. genPayReq
 * builds and signs a PayReq from that reply's prepay_id, and sendPayReq hands req to the WeChat
 * API. The steps must run in this order, since each reads the field the one before sets. Both
 * requests are signed by sign over a name-sorted TreeMap, and each result is shown in the pay_show
 * text view.
 */
package com.dordero.shunguang.base.wechat;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.widget.TextView;

import com.dordero.shunguang.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xmlpull.v1.XmlPullParser;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 微信支付：统一下单取prepay_id，生成签名参数，调起微信支付
 */
public class PayActivity extends Activity {

    private static final String UNIFIED_ORDER_URL = "http://m.shop.example/pay/unifiedorder";

    private IWXAPI msgApi;
    private TextView show;
    /**
     * Unified-order reply as tag name to text, or only return_msg after a failure; null until the
     * task's onPostExecute runs.
     */
    private Map<String, String> resultunifiedorder;
    private PayReq req;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(Constants.APP_ID);
        show = (TextView) findViewById(R.id.pay_show);
        findViewById(R.id.pay_prepay).setOnClickListener(new GetPrepayIdClickListener(this));
        findViewById(R.id.pay_gen).setOnClickListener(new GenPayClickListener(this));
        findViewById(R.id.pay_send).setOnClickListener(new SendPayClickListener(this));
    }

    public void genPayReq() {
        req = new PayReq();
        req.appId = Constants.APP_ID;
        req.partnerId = Constants.MCH_ID;
        // Null when the reply lacks prepay_id, as in the return_msg-only failure map.
        req.prepayId = resultunifiedorder.get("prepay_id");
        req.packageValue = "Sign=WXPay";
        // Nonce: a random UUID without dashes, 32 hex characters; the timestamp below is whole
        // seconds.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Keys are the lower-case names the signature uses, not PayReq's field names; the TreeMap
        // keeps them sorted as sign needs.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        req.sign = sign(params);
        show.setText(params + "\nsign=" + req.sign);
    }

    public void sendPayReq() {
        msgApi.registerApp(Constants.APP_ID);
        msgApi.sendReq(req);
    }

    /**
     * 参数按名字排序拼成k=v&...&key=API_KEY，MD5后转大写
     */
    public static String sign(Map<String, String> sortedParams) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sortedParams.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(Constants.API_KEY);
        try {
            // %032X left-pads the unsigned digest with zeros, so a digest starting with zero bytes
            // still gives 32 upper-case hex characters.
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {

        @Override
        protected Map<String, String> doInBackground(Void... voids) {
            Map<String, String> params = new TreeMap<>();
            params.put("appid", Constants.APP_ID);
            params.put("body", "顺逛");
            params.put("mch_id", Constants.MCH_ID);
            params.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            params.put("out_trade_no", String.valueOf(System.currentTimeMillis()));
            params.put("total_fee", "1");
            params.put("trade_type", "APP");
            // The sign is computed over the entries put so far, then added itself, so it is not
            // part of its own input.
            params.put("sign", sign(params));
            StringBuilder xml = new StringBuilder("<xml>");
            for (Map.Entry<String, String> e : params.entrySet()) {
                xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(UNIFIED_ORDER_URL).openConnection();
                conn.setDoOutput(true);
                // Writing a body with setDoOutput(true) turns the request into a POST;
                // getInputStream below then waits for the reply.
                conn.getOutputStream().write(xml.append("</xml>").toString().getBytes("UTF-8"));
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(conn.getInputStream(), "UTF-8");
                Map<String, String> result = new HashMap<>();
                // Every start tag except the root xml is stored with its text; a repeated tag
                // keeps its last value.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
                        result.put(parser.getName(), parser.nextText());
                    }
                }
                return result;
            } catch (Exception e) {
                // Any exception becomes a one-entry immutable map, so onPostExecute always gets a
                // map to store and show.
                return Collections.singletonMap("return_msg", e.toString());
            }
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            resultunifiedorder = result;
            show.setText(result.toString());
        }
    }
}
