// Stand-in for the app's own shop server (HttpUrl, host m.shop.example), state in memory: users registered with
// mobile + password or by third-party login, image captcha (PNG, bound to a cookie) and SMS codes, session tokens,
// avatars, profile and password, stores, regions and home data (regions.json, home.json beside this file), share,
// log and device records, and the store set-up page of the H5 site.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import server.StubServer.Req;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static server.StubServer.on;

public class ShopApi {
    static final String HOST = "http://m.shop.example", SESSION = "SGSESSION", CAPTCHA = "CAPTCHAID";

    /** The user JSON the app stores (UserModel); the store fields stay null until the store is set up. */
    static class User {
        public Integer mid, storeId, storeStatus, storeType;
        public int gender;
        public String userName, nickName, mobile = "", email, birthday, avatarImageFileId, token, sessionKey = SESSION,
                sessionValue, storeName, storeCode, storeTypeName, accumulatedProfit, accumulatedPv, accumulatedOrder;
        transient String password, third;
    }

    static final Map<Integer, User> users = new ConcurrentHashMap<>();
    static final Map<String, User> tokens = new ConcurrentHashMap<>();
    static final Map<String, String> images = new ConcurrentHashMap<>(), sms = new ConcurrentHashMap<>();
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** what the app uploaded: log lines, device records and device tokens, share records */
    public static final List<Object> logs = Collections.synchronizedList(new ArrayList<>()),
            devices = Collections.synchronizedList(new ArrayList<>()), shares = Collections.synchronizedList(new ArrayList<>());
    static final AtomicInteger seq = new AtomicInteger(10000);
    static final Random rnd = new SecureRandom();
    static volatile String lastImage;
    private static final int[] DIGITS = {0x7b6f, 0x2c97, 0x73e7, 0x73cf, 0x5bc9, 0x79cf, 0x79ef, 0x7249, 0x7bef, 0x7bcf};

    static void register() {
        System.setProperty("java.awt.headless", "true");
        on("/api/user/login", ShopApi::login);
        on("/api/user/thirdLogin", ShopApi::thirdLogin);
        on("/api/user/register", ShopApi::register);
        on("/api/user/findPassword", ShopApi::findPassword);
        on("/api/user/bindMobile", ShopApi::bindMobile);
        on("/api/user/updatePassword", ShopApi::updatePassword);
        on("/api/user/avatar", ShopApi::avatar);
        on("/api/user/update", ShopApi::update);
        on("/api/user/logout", ShopApi::logout);
        on("/api/token", r -> ok(r, "", hex()));
        on("/api/device/token", r -> record(r, devices, Collections.singletonList(r.p)));
        on("/api/captcha/page", ShopApi::captchaPage);
        on("/api/captcha/image", ShopApi::captchaImage);
        on("/api/sms/register", r -> sendSms(r, true));
        on("/api/sms/findPassword", r -> sendSms(r, false));
        on("/api/sms/verify", ShopApi::verifySms);
        on("/api/store/info", ShopApi::storeInfo);
        on("/api/region/list", r -> ok(r, "", data("regions.json")));
        on("/api/home/data", r -> {
            if (homeDataStatus == 0) ok(r, "", data("home.json"));
            else r.json(homeDataStatus, result(false, "首页数据暂不可用", null, 1000));
        });
        on("/api/home/apps", r -> ok(r, "", JSON.parseObject(data("home.json")).get("happ")));
        on("/api/share/record", r -> record(r, shares, Collections.singletonList(r.p)));
        on("/api/log/upload", r -> record(r, logs, JSON.parseArray(new String(r.body, StandardCharsets.UTF_8))));
        on("/api/log/device", r -> record(r, devices, JSON.parseArray(new String(r.body, StandardCharsets.UTF_8))));
        on("/file/", ShopApi::file);
        on("/wd/", ShopApi::page);
    }

    /** Test hooks: the SMS code last sent to a mobile, the code of the last captcha image, a registered user's token. */
    public static String lastSmsCode(String mobile) {
        return sms.get(mobile);
    }

    public static String lastImageCode() {
        return lastImage;
    }

    /** Test hook: while not 0, the home data answers with this HTTP status and an unsuccessful result. */
    public static volatile int homeDataStatus;

    public static String addUser(String mobile, String password) {
        User u = add();
        u.mobile = u.userName = mobile;
        u.password = password;
        return session(u).token;
    }

    static void ok(Req r, String message, Object data) throws Exception {
        r.json(result(true, message, data, 0));
    }

    static void fail(Req r, String message, int code) throws Exception {
        r.json(result(false, message, null, code));
    }

    static void fail(Req r, String message) throws Exception {
        fail(r, message, 1000);
    }

    /** ApiResult: data is the JSON text of the payload (or the text itself). */
    static JSONObject result(boolean success, String message, Object data, int code) {
        return new JSONObject(true).fluentPut("success", success).fluentPut("message", message)
                .fluentPut("data", data == null || data instanceof String ? data : JSON.toJSONString(data))
                .fluentPut("errorCode", code);
    }

    static String hex() {
        return Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
    }

    static String digits(int n) {
        StringBuilder s = new StringBuilder();
        while (s.length() < n) s.append(rnd.nextInt(10));
        return s.toString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String data(String name) throws Exception {
        InputStream in = ShopApi.class.getResourceAsStream(name);
        return new String(StubServer.read(in != null ? in : new FileInputStream("stubs/server/" + name)), StandardCharsets.UTF_8);
    }

    static User add() {
        User u = new User();
        u.mid = seq.incrementAndGet();
        users.put(u.mid, u);
        return u;
    }

    /** a user by mobile or user name */
    static User find(String name) {
        for (User u : users.values()) if (!empty(name) && (name.equals(u.mobile) || name.equals(u.userName))) return u;
        return null;
    }

    static User session(User u) {
        u.token = u.sessionValue = hex();
        tokens.put(u.token, u);
        return u;
    }

    /** the tokens a request carries: param token, the parts of "Authorization: Bearer api [user]", the session cookie */
    static List<String> keys(Req r) {
        List<String> k = new ArrayList<>(Arrays.asList(r.p.get("token"), r.cookie(SESSION)));
        String auth = r.header("Authorization");
        if (auth != null) k.addAll(Arrays.asList(auth.split(" ")));
        return k;
    }

    static User user(Req r) {
        for (String k : keys(r)) if (k != null && tokens.containsKey(k)) return tokens.get(k);
        return null;
    }

    static void login(Req r) throws Exception {
        User u = find(r.p.get("userName"));
        if (u == null || u.password == null || !u.password.equals(r.p.get("password"))) fail(r, "用户名或密码错误");
        else ok(r, "登录成功", session(u));
    }

    static void thirdLogin(Req r) throws Exception {
        String id = r.p.get("loginType") + ":" + r.p.get("userId");
        if (empty(r.p.get("userId"))) {
            fail(r, "第三方授权信息不完整");
            return;
        }
        User u = null;
        for (User x : users.values()) if (id.equals(x.third)) u = x;
        if (u == null) {
            u = add();
            u.third = id;
            u.userName = "u" + u.mid;
            u.nickName = r.p.get("userName");
            u.avatarImageFileId = r.p.get("icon");
        }
        ok(r, "登录成功", session(u));
    }

    static void captchaPage(Req r) throws Exception {
        String sid = hex();
        images.put(sid, "");
        r.ex.getResponseHeaders().add("Set-Cookie", CAPTCHA + "=" + sid);
        r.send(200, "text/html;charset=utf-8", "<html><body><img src=\"image\"></body></html>".getBytes(StandardCharsets.UTF_8));
    }

    /** a 4-digit code drawn as blocks (no fonts needed), kept for the cookie's session; a new session when none came */
    static void captchaImage(Req r) throws Exception {
        String sid = r.cookie(CAPTCHA);
        if (sid == null || !images.containsKey(sid)) {
            sid = hex();
            r.ex.getResponseHeaders().add("Set-Cookie", CAPTCHA + "=" + sid + "; Path=/");
        }
        String code = lastImage = digits(4);
        images.put(sid, code);
        BufferedImage img = new BufferedImage(84, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, 84, 30);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(0x90 + rnd.nextInt(0x40), 0xA0 + rnd.nextInt(0x40), 0xB0 + rnd.nextInt(0x40)));
            g.drawLine(rnd.nextInt(84), rnd.nextInt(30), rnd.nextInt(84), rnd.nextInt(30));
        }
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(rnd.nextInt(0x60), rnd.nextInt(0x60), 0x40 + rnd.nextInt(0x60)));
            int d = DIGITS[code.charAt(i) - '0'], top = 3 + rnd.nextInt(6);
            for (int b = 0; b < 15; b++) if ((d >> (14 - b) & 1) != 0) g.fillRect(10 + i * 18 + b % 3 * 4, top + b / 3 * 4, 4, 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        r.send(200, "image/png", out.toByteArray());
    }

    /** SMS code for a valid mobile; a request with an image code (the newer screens) needs the one of its cookie's session (each is used once) */
    static void sendSms(Req r, boolean forRegister) throws Exception {
        String m = r.p.get("mobileNum"), sid = r.cookie(CAPTCHA), img = sid == null ? null : images.replace(sid, "");
        if (m == null || !m.matches("1\\d{10}")) fail(r, "手机号格式不正确");
        else if (r.p.containsKey("captcha") && (empty(img) || !img.equals(r.p.get("captcha")))) fail(r, "图片验证码错误");
        else if (forRegister && find(m) != null) fail(r, "该手机号已注册", 1102);
        else if (!forRegister && find(m) == null) fail(r, "该手机号未注册");
        else {
            // No text message goes out here: the six-digit code is only stored in sms, where
            // smsMatches checks it and lastSmsCode hands it to tests.
            sms.put(m, digits(6));
            ok(r, "验证码已发送", null);
        }
    }

    static boolean smsMatches(Req r) {
        String m = r.p.get("mobileNum");
        return m != null && sms.containsKey(m) && sms.get(m).equals(r.p.get("captcha"));
    }

    static void verifySms(Req r) throws Exception {
        if (smsMatches(r)) ok(r, "验证成功", null);
        else fail(r, "短信验证码错误");
    }

    static void register(Req r) throws Exception {
        String m = r.p.get("mobileNum"), pw = r.p.get("password");
        if (find(m) != null) fail(r, "该手机号已注册", 1102);
        else if (empty(pw)) fail(r, "请输入密码");
        else if (!smsMatches(r)) fail(r, "短信验证码错误");
        else {
            sms.remove(m);
            User u = add();
            u.mobile = u.userName = m;
            u.password = pw;
            ok(r, "注册成功", u);
        }
    }

    static void findPassword(Req r) throws Exception {
        String m = r.p.get("mobileNum"), pw = r.p.get("password");
        User u = find(m);
        if (u == null) fail(r, "该手机号未注册");
        else if (empty(pw)) fail(r, "请输入密码");
        else if (!smsMatches(r)) fail(r, "短信验证码错误");
        else {
            sms.remove(m);
            u.password = pw;
            ok(r, "密码已重置", null);
        }
    }

    /** a signed-in user (e.g. from a third-party login) takes a mobile and password */
    static void bindMobile(Req r) throws Exception {
        String m = r.p.get("mobileNum"), pw = r.p.get("password");
        User u = user(r), other = find(m);
        if (u == null) fail(r, "请先登录");
        else if (other != null && other != u) fail(r, "该手机号已注册", 1102);
        else if (empty(pw)) fail(r, "请输入密码");
        else if (!smsMatches(r)) fail(r, "短信验证码错误");
        else {
            sms.remove(m);
            u.mobile = m;
            u.password = pw;
            ok(r, "绑定成功", u);
        }
    }

    /** checks the old password; the user's sessions end */
    static void updatePassword(Req r) throws Exception {
        User u = user(r);
        if (u == null) u = find(r.p.get("userName"));
        if (u == null || u.password == null || !u.password.equals(r.p.get("oldPassword"))) fail(r, "原密码错误");
        else if (empty(r.p.get("password"))) fail(r, "请输入新密码");
        else {
            u.password = r.p.get("password");
            tokens.values().removeAll(Collections.singleton(u));
            ok(r, "修改成功", null);
        }
    }

    /** multipart imageFile for the user named by userName (the register screen has no session yet) or the session */
    static void avatar(Req r) throws Exception {
        String name = r.p.get("userName");
        User u = empty(name) ? user(r) : find(name);
        byte[] img = r.files.get("imageFile");
        if (u == null) fail(r, "用户不存在");
        else if (img == null || img.length == 0) fail(r, "请选择要上传的图片");
        else {
            String id = hex();
            files.put(id, img);
            u.avatarImageFileId = HOST + "/file/" + id;
            ok(r, "上传成功", u);
        }
    }

    static void file(Req r) throws Exception {
        byte[] img = files.get(r.ex.getRequestURI().getPath().substring("/file/".length()));
        if (img == null) r.send(404, "text/plain", new byte[0]);
        else r.send(200, "image/jpeg", img);
    }

    static void update(Req r) throws Exception {
        User u = user(r);
        if (u == null) {
            fail(r, "请先登录");
            return;
        }
        Map<String, String> p = r.p;
        if (p.containsKey("nickName")) u.nickName = p.get("nickName");
        if (p.containsKey("email")) u.email = p.get("email");
        if (p.containsKey("birthday")) u.birthday = p.get("birthday");
        if (p.containsKey("gender") && p.get("gender").matches("[012]")) u.gender = Integer.parseInt(p.get("gender"));
        ok(r, "修改成功", u);
    }

    static void logout(Req r) throws Exception {
        for (String k : keys(r)) if (k != null) tokens.remove(k);
        ok(r, "已退出登录", null);
    }

    /** StoreInfo of a member; none until the store set-up page has been opened with the member's session */
    static void storeInfo(Req r) throws Exception {
        String id = r.p.get("memberId");
        User u = id != null && id.matches("\\d{1,9}") ? users.get(Integer.valueOf(id)) : null;
        if (u == null || u.storeId == null) fail(r, "未找到店铺信息");
        else ok(r, "", new JSONObject().fluentPut("storeId", u.storeId).fluentPut("ownerId", u.mid)
                .fluentPut("storeName", u.storeName).fluentPut("storeStatus", u.storeStatus).fluentPut("storeType", u.storeType)
                .fluentPut("storeCode", u.storeCode).fluentPut("storeTypeName", u.storeTypeName)
                .fluentPut("accumulatedProfit", u.accumulatedProfit).fluentPut("accumulatedPv", u.accumulatedPv)
                .fluentPut("accumulatedOrder", u.accumulatedOrder));
    }

    /** H5 pages: /wd/store/setup opens the session user's store (status 1 at once); any other page is a plain title */
    static void page(Req r) throws Exception {
        String path = r.ex.getRequestURI().getPath(), text = path;
        if (path.equals("/wd/store/setup")) {
            User u = user(r);
            text = u == null ? "请先登录" : "店铺已开通";
            if (u != null && u.storeId == null) {
                u.storeId = u.mid;
                u.storeStatus = u.storeType = 1;
                u.storeName = empty(u.nickName) ? u.mobile : u.nickName;
                u.storeCode = "S" + u.mid;
                u.storeTypeName = "的顺逛小店";
                u.accumulatedProfit = u.accumulatedPv = u.accumulatedOrder = "0";
            }
        }
        r.send(200, "text/html;charset=utf-8", ("<html><body><h3>" + text + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static void record(Req r, List<Object> into, List<?> items) throws Exception {
        into.addAll(items);
        ok(r, "", null);
    }
}
