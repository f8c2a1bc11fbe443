/*
 * Holds each endpoint as a constant built from one host: JSON calls sit under the /api prefix and
 * web pages under /wd. Changing DORDERO_SERVER_HOST moves all of them together, because every
 * other constant is concatenated from it.
 */
package com.dordero.shunguang.base.http;

/**
 * 服务器地址
 */
public class HttpUrl {

    /**
     * Has no trailing slash, so every path added to it starts with one.
     */
    public static final String DORDERO_SERVER_HOST = "http://m.shop.example";

    /**
     * Prefix for the JSON endpoints; for example, API + "/token" gives the host followed by
     * /api/token.
     */
    private static final String API = DORDERO_SERVER_HOST + "/api";

    // 用户
    public static final String DORDERO_LOGIN_URL = API + "/user/login";
    public static final String DORDERO_THIRDLOGIN_URL = API + "/user/thirdLogin";
    public static final String DORDERO_REGISTER_URL = API + "/user/register";
    public static final String DORDERO_FIND_PASS = API + "/user/findPassword";
    public static final String DORDERO_BIND_MOBILE = API + "/user/bindMobile";
    public static final String DORDERO_UPDATE_PASS = API + "/user/updatePassword";
    public static final String DORDERO_APP_USER_ICON = API + "/user/avatar";
    public static final String DORDERO_APP_USER_UPDATE = API + "/user/update";
    /**
     * Used by ApiManager.httpToLogout, which POSTs to it with the usual auth header.
     */
    public static final String DORDERO_LOGOUT_URL = API + "/user/logout";
    /**
     * HaierApplication.httpGetApiToken fetches this with GET, and the returned data becomes the
     * API token in the Authorization header.
     */
    public static final String DORDERO_API_TOKEN_URL = API + "/token";
    /**
     * httpToSaveDeviceToken POSTs to this with a deviceToken body field.
     */
    public static final String DORDERO_DEVICE_TOKEN_URL = API + "/device/token";

    // 验证码
    public static final String DORDERO_VAL_FOR_REGISTER_HTML_URL = API + "/captcha/page";
    public static final String DORDERO_VAL_FOR_REGISTER_URL = API + "/captcha/image";
    public static final String DORDERO_CAPTCHA_FOR_REGISTER_URL = API + "/sms/register";
    public static final String DORDERO_CAPTCHA_FOR_FIND_PASSWORD_URL = API + "/sms/findPassword";
    public static final String DORDERO_CAPTCHA_VERIFY_URL = API + "/sms/verify";

    // 店铺、首页、地区
    public static final String DORDERO_SHOPINFO_URL = API + "/store/info";
    public static final String DORDERO_REGION_LIST = API + "/region/list";
    public static final String DORDERO_APP_HOME_DATA = API + "/home/data";
    public static final String DORDERO_APP_HOME_OTHER_APP_LIST = API + "/home/apps";
    public static final String DORDERO_APP_SHARE_INFO = API + "/share/record";
    public static final String DORDERO_APP_LOG_UPLOAD = API + "/log/upload";
    public static final String DORDERO_DEVICE_INFO_UPLOAD = API + "/log/device";

    // H5页面
    public static final String DORDERO_REGISTER_UA_URL = DORDERO_SERVER_HOST + "/wd/agreement";
    /**
     * Already carries a query string, so any further parameter must be added with & rather than ?.
     */
    public static final String DORDERO_H5_ADD_STORE_PRODUCT = DORDERO_SERVER_HOST + "/wd/product/add?from=app";
    public static final String DORDERO_H5_SETUP_STORE = DORDERO_SERVER_HOST + "/wd/store/setup";
    /**
     * Ends with storeId=, so the store id is appended directly; for example, this plus 42 asks for
     * store 42.
     */
    public static final String DORDERO_H5_STORE_PREVIEW = DORDERO_SERVER_HOST + "/wd/store/preview?storeId=";
    public static final String DORDERO_H5_STORE_SHARE = DORDERO_SERVER_HOST + "/wd/store/share";
    public static final String DORDERO_H5_NEWHANDS_READ = DORDERO_SERVER_HOST + "/wd/help/newhands";
    public static final String DORDERO_H5_WITHDRAW_DEPOSIT = DORDERO_SERVER_HOST + "/wd/wallet/withdraw";
    public static final String DORDERO_H5_SHOP_INFO = DORDERO_SERVER_HOST + "/wd/store/info";
    /**
     * Like the other page addresses, this sits on the host directly, outside the /api prefix.
     */
    public static final String DORDERO_H5_BUILDING = DORDERO_SERVER_HOST + "/wd/building";
}
