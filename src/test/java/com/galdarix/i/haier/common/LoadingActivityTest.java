/*
 * Tests LoadingActivity, which takes an access token from a call intent and makes HTTP requests
 * along an authorize redirect, /oauth/token and /userinfo. When all of them succeed, it starts
 * WebActivity with a token and a signature. run sets the activity's base URL before onCreate, then
 * sleeps and idles the main looper until the activity finishes. Each test afterwards reads the
 * started intent or the last toast. One test signs in a StubServer user for both values of
 * is_official. The other points the activity at a local HttpServer whose answers it changes per
 * case, so each step fails in turn.
 */
package com.galdarix.i.haier.common;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.galdarix.i.haier.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import server.ShopApi;
import server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * baseUrl_t is set between building and create so it is already in place when onCreate runs.
     */
    private static LoadingActivity run(Intent intent, String base) throws Exception {
        ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class, intent);
        LoadingActivity a = c.get();
        if (base != null) a.baseUrl_t = base;
        c.create();
        // The requests complete off the main thread, so the loop sleeps 25 ms and drains the
        // looper, for at most 400 rounds (about 10 seconds), until the activity finishes.
        for (int n = 0; n < 400 && !a.isFinishing(); n++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        // One last idle runs anything posted while the activity was finishing, before the
        // assertion below.
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
        return a;
    }

    /**
     * Builds the call intent with the token, entry point "card" and the official flag.
     */
    private static Intent call(String token, boolean official) {
        return new Intent("com.warranty.activity.CALL_haier").putExtra("access_token", token)
                .putExtra("entry_point", "card").putExtra("is_official", official);
    }

    @Test
    public void signsTheUserIntoTheWarrantyPage() throws Exception {
        StubServer.start();
        // addUser returns the token the activity is called with.
        String token = ShopApi.addUser("13800000001", "secret1");
        for (boolean official : new boolean[]{false, true}) {
            Intent web = shadowOf(run(call(token, official), null)).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            String at = web.getStringExtra("sdToken"), phone = "13800000001";
            // Recomputes the expected signature as HMAC-SHA1 over the sdToken, an empty
            // coSessionId and the phone number in three fields, then Base64-encoded with DEFAULT
            // flags.
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec("YOUR_HMAC_KEY".getBytes("UTF-8"), "HmacSHA1"));
            String sig = Base64.encodeToString(mac.doFinal(("sdToken=" + at + "&coSessionId=&appName=" + phone
                    + "&phoneNumber=" + phone + "&username=" + phone).getBytes("UTF-8")), Base64.DEFAULT);
            // The token handed to the web screen must be non-empty and differ from the one passed
            // in.
            assertTrue(!at.isEmpty() && !at.equals(token));
            assertEquals(sig, web.getStringExtra("signature"));
            // The default value is the opposite of the expected flag, so a missing extra fails the
            // check.
            assertEquals(official, web.getBooleanExtra("isOfficial", !official));

            WebActivity w = Robolectric.buildActivity(WebActivity.class, web).setup().get();
            // WebActivity builds its query in this fixed field order and ends it with the entry
            // point taken from the call intent.
            assertEquals("http://emc-web.example:9000/?phoneNumber=" + phone + "&coSessionId=&sdToken=" + at
                            + "&signature=" + sig + "&username=" + phone + "&appName=" + phone + "&entryPoint=card",
                    shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void eachFailedStepToastsAndCloses() throws Exception {
        StubServer.start();
        // An intent with no token fails at once, and an unknown token yields no code. Port 1
        // refuses connections, so that toast is expected to name the address.
        assertEquals("未取得传递token值", toastAfter(new Intent(), null));
        assertEquals("未拦截到code值", toastAfter(call("unknown", false), null));
        assertTrue(toastAfter(call("t", false), "http://127.0.0.1:1/").contains("127.0.0.1"));

        final Map<String, String> bodies = new HashMap<>();
        HttpServer account = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + account.getAddress().getPort() + "/";
        // Answers each path with its stored body, or an empty one. A path ending in authorize gets
        // a 302 to base plus the stored location, and that location decides whether a code comes
        // back.
        account.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath(), body = bodies.getOrDefault(path, "");
            boolean redirect = path.endsWith("authorize");
            if (redirect) ex.getResponseHeaders().set("Location", base + bodies.get("location"));
            byte[] b = body.getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body when the stored one is empty.
            ex.sendResponseHeaders(redirect ? 302 : 200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        account.start();
        try {
            bodies.put("location", "login");
            // A redirect to login without a code gives two toasts, expired token and then no code,
            // so showedToast checks the earlier one.
            run(call("t", false), base);
            assertTrue(ShadowToast.showedToast("传递token值已失效"));
            assertEquals("未拦截到code值", ShadowToast.getTextOfLatestToast());

            bodies.put("location", "cb?code=c1");
            // Each /oauth/token answer below fails in its own way: an error with a message, a
            // non-JSON page, then an error without a message.
            bodies.put("/oauth/token", "{\"error\":\"invalid_grant\",\"message\":\"expired\"}");
            assertEquals("未取到token值--message:expired", toastAfter(call("t", false), base));
            bodies.put("/oauth/token", "<html>500</html>");
            assertEquals("未能获取到token值", toastAfter(call("t", false), base));
            bodies.put("/oauth/token", "{\"error\":\"invalid_grant\"}");
            assertEquals("未能获取到token值", toastAfter(call("t", false), base));
            bodies.put("/oauth/token", "{\"access_token\":\"at1\"}");
            bodies.put("/userinfo", "{\"error\":\"invalid_token\"}");
            // The token step now succeeds but user info reports an error, so the activity toasts
            // and starts no web screen.
            LoadingActivity a = run(call("t", false), base);
            assertEquals("获取用户信息失败", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            account.stop(0);
        }
    }

    private static String toastAfter(Intent intent, String base) throws Exception {
        run(intent, base);
        return ShadowToast.getTextOfLatestToast();
    }
}
