package com.dordero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.util.Const;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.ShopApi;
import server.StubServer;

/** Shared steps of the older version's tests: the stand-in server, a signed-in user, waiting. */
public class OldFixtures {
    private static final Random RND = new Random();

    /** A mobile number no test has used. */
    public static String mobile() {
        return "13" + (100000000 + RND.nextInt(899999999));
    }

    /** Idles the main looper until done answers true (at most 10 s). */
    public static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** Registers a user on the server and stores its session in the app, as a password login does. */
    public static String signIn(String mobile, String password) throws Exception {
        StubServer.start();
        ShopApi.addUser(mobile, password);
        JSONObject result = JSON.parseObject(get("/api/user/login?userName=" + mobile + "&password=" + password, null)[0]);
        HaierApplication.getInstance().setUserInfo(result.getString("data"));
        HaierApplication.getInstance().saveSpByKeyValue(Const.DORDERO_USERNAME, mobile);
        return result.getJSONObject("data").getString("sessionValue");
    }

    /** GET on the shop server: the body and the Set-Cookie header. */
    public static String[] get(String path, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://m.shop.example" + path).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new String[]{s.hasNext() ? s.next() : "", c.getHeaderField("Set-Cookie")};
        }
    }
}
