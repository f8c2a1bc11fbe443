// Stand-in for the update/hot-fix server that EmcPlugin asks (R.string.hotfix + R.string.hotfix_data = /hotfix):
// a client whose zipVersion is below the newest bundle is offered it (mustUpdate 1), else mustUpdate 0.
package server;

import com.alibaba.fastjson.JSONObject;
import server.StubServer.Req;

public class UpdateApi {
    /** the newest www bundle; 0 = none yet (a test may raise it) */
    public static int bundleVersion = 0;
    /** true: the server answers 503, as one that is down (a test may set it) */
    public static boolean down;

    static void register() {
        StubServer.on("/hotfix", UpdateApi::check);
    }

    static void check(Req r) throws Exception {
        if (down) {
            r.send(503, "text/plain", new byte[0]);
            return;
        }
        String zip = r.p.get("zipVersion");
        boolean old = zip != null && zip.matches("\\d{1,9}") && Integer.parseInt(zip) < bundleVersion;
        r.json(new JSONObject().fluentPut("success", true).fluentPut("message", "")
                .fluentPut("data", new JSONObject().fluentPut("mustUpdate", old ? 1 : 0).fluentPut("appVersion", "1.0")
                        .fluentPut("bundleVersion", bundleVersion).fluentPut("versionContent", "修复已知问题")
                        .fluentPut("bundleUrl", ShopApi.HOST + "/hotfix/www-" + bundleVersion + ".zip")));
    }
}
