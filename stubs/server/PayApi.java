// Stand-in for the WeChat Pay merchant server's unified order (the pay screen's prepay id): checks the merchant id and
// the MD5 sign made with the merchant key, and answers a new prepay id, in the XML the pay server speaks.
package server;

import com.dordero.shunguang.base.wechat.Constants;
import com.dordero.shunguang.base.wechat.PayActivity;
import server.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayApi {
    static void register() {
        StubServer.on("/pay/unifiedorder", PayApi::unifiedOrder);
    }

    static void unifiedOrder(Req r) throws Exception {
        Map<String, String> params = new TreeMap<>();
        Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(new String(r.body, StandardCharsets.UTF_8));
        while (m.find()) params.put(m.group(1), m.group(2));
        String sign = params.remove("sign");
        String answer = !Constants.MCH_ID.equals(params.get("mch_id")) || !PayActivity.sign(params).equals(sign)
                ? "<return_code>FAIL</return_code><return_msg>签名错误</return_msg>"
                : "<return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><prepay_id>wx"
                + UUID.randomUUID().toString().replace("-", "") + "</prepay_id>";
        r.send(200, "text/xml;charset=utf-8", ("<xml>" + answer + "</xml>").getBytes(StandardCharsets.UTF_8));
    }
}
