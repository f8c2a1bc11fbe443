/*
 * Integer codes shared by activities and fragments: request codes for started screens, plus
 * message and state codes for login, home data, webview refresh, payment and network state. Every
 * value is distinct, so each code matches one case. The values 100 to 116 and 10000 serve screens,
 * the 1000s login, the 2000s payment and the 3000s network.
 */
package com.dordero.base.util;

/**
 * Activity和Fragment所用的RequestCode
 */
public class Code {

    public static final int CODE_WEBVIEW_FILE_CHOOSER = 100;
    public static final int SCANNING_REQUEST_CODE = 102;  //扫一扫result
    public static final int CODE_FIND_PASSWORD_ONE = 103;
    public static final int CODE_FIND_PASSWORD_TWO = 104;
    public static final int CODE_NATIVE_FILE_CHOOSER = 10000;
    public static final int CODE_GET_LOCATION = 105;  //定位
    public static final int CODE_SHARE = 106;   //分享
    public static final int CODE_HOME_DATA_SUCCESS = 107;
    public static final int CODE_HOME_DATA_FAIL = 109;
    public static final int CODE_PROFILE_PIC = 108;
    public static final int CODE_REQUEST_IMAGE = 115;
    public static final int CODE_EDIT_GENDER = 110;   
    public static final int CODE_HOME_TAB_SUCCESS = 111;
    public static final int CODE_HOME_TAB_FAIL = 112;
    public static final int CODE_WEBVIEW_REFRESH_SUCCESS = 113;
    public static final int CODE_WEBVIEW_REFRESH_FAIL = 114;
    public static final int CODE_CROP_IMAGE = 116;  //保存剪切图片
    public static final int CODE_LOGIN = 1000;     //登录
    public static final int CODE_REGISTER = 1001;  //注册
    public static final int CODE_LOGOUT = 1002;
    public static final int CODE_PAY_ALI_PAY = 2000; //支付宝支付
    public static final int CODE_PAY_WECHAT_PAY = 2001; //微信支付
    /**
     * NETWORK_RECEIVER stands apart from the four NET_*_STATE values after it, which name the
     * connection kind.
     */
    public static final int NETWORK_RECEIVER = 3000; //网络监控
    public static final int NET_NONE_STATE = 3001;  //无网络
    public static final int NET_WIFI_STATE = 3002;  //WIFI网络
    public static final int NET_MOBILE_STATE = 3003;  //2,3,4G网络
    public static final int NET_ETHERNET_STATE = 3004;  //以太网网络
    
}
