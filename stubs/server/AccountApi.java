// Stand-in for the account server of the warranty module (account.example, taccount.example in LoadingActivity):
// oauth/authorize takes a shop user's session token as Bearer and answers a redirect whose Location carries the
// code (a local address: the redirect_uri is never contacted), oauth/token swaps the code for an access token
// (client id and secret by Basic auth), userinfo gives that user's phone_number and username.
package server;

import com.alibaba.fastjson.JSONObject;
import server.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static server.StubServer.on;

public class AccountApi {
    static final String CLIENT = "YOUR_CLIENT_ID";
    static final List<String> SECRETS = Arrays.asList("YOUR_CLIENT_SECRET", "YOUR_TEST_CLIENT_SECRET");
    static final Map<String, ShopApi.User> codes = new ConcurrentHashMap<>(), tokens = new ConcurrentHashMap<>();

    static void register() {
        on("/oauth/authorize", AccountApi::authorize);
        on("/oauth/token", AccountApi::token);
        on("/userinfo", AccountApi::userinfo);
    }

    static JSONObject error(String message) {
        return new JSONObject().fluentPut("error", "invalid_request").fluentPut("message", message);
    }

    static void authorize(Req r) throws Exception {
        ShopApi.User u = ShopApi.user(r);
        if (u == null || !CLIENT.equals(r.p.get("client_id")) || !"code".equals(r.p.get("response_type"))) {
            r.json(401, error("token无效"));
            return;
        }
        String code = ShopApi.hex();
        codes.put(code, u);
        r.ex.getResponseHeaders().set("Location", "http://" + r.header("Host") + "/oauth/callback?code=" + code);
        r.send(302, "text/plain", new byte[0]);
    }

    static void token(Req r) throws Exception {
        String auth = String.valueOf(r.header("Authorization"));
        String basic = auth.startsWith("Basic ") ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8) : "";
        ShopApi.User u = codes.remove(String.valueOf(r.p.get("code")));
        if (!basic.startsWith(CLIENT + ":") || !SECRETS.contains(basic.substring(CLIENT.length() + 1))) r.json(401, error("客户端认证失败"));
        else if (u == null || !"authorization_code".equals(r.p.get("grant_type"))) r.json(400, error("授权码无效"));
        else {
            String at = ShopApi.hex();
            tokens.put(at, u);
            r.json(new JSONObject().fluentPut("access_token", at).fluentPut("token_type", "bearer").fluentPut("expires_in", 7200));
        }
    }

    static void userinfo(Req r) throws Exception {
        String auth = String.valueOf(r.header("Authorization"));
        ShopApi.User u = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (u == null) r.json(401, error("token无效"));
        else r.json(new JSONObject().fluentPut("phone_number", u.mobile).fluentPut("username", u.userName));
    }
}
