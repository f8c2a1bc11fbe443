/*
 * Integer codes shared by the app: request codes for activity results, codes for data-load and
 * refresh outcomes, payment return values, and the network state values. All of these values are
 * distinct, so any of them can share one switch or result handler.
 */
package com.dordero.shunguang.base.util;

/**
 * 请求类型的实体类
 * 
 */
public class Code {
	public static final int CODE_LOGIN = 1000;
	public static final int CODE_REGISTER = 1001;
	public static final int CODE_LOGOUT = 1002;

	/**
	 * The web view and native file choosers use different codes, so a result handler can tell
	 * their results apart.
	 */
	public static final int CODE_WEBVIEW_FILE_CHOOSER = 100;
	public static final int CODE_NATIVE_FILE_CHOOSER = 10000;

	public static final int SCANNING_REQUEST_CODE = 102;

	public static final int CODE_FIND_PASSWORD_ONE = 103;
	public static final int CODE_FIND_PASSWORD_TWO = 104;
	public static final int CODE_GET_LOCATION = 105;
	public static final int CODE_SHARE = 106;
	public static final int CODE_HOME_DATA_SUCCESS = 107;
	public static final int CODE_PROFILE_PIC = 108;
	public static final int CODE_HOME_DATA_FAIL = 109;
	public static final int CODE_EDIT_GENDER = 110;
	public static final int CODE_HOME_TAB_SUCCESS = 111;
	public static final int CODE_HOME_TAB_FAIL = 112;
	public static final int CODE_WEBVIEW_REFRESH_SUCCESS = 113;
	public static final int CODE_WEBVIEW_REFRESH_FAIL = 114;
	public static final int CODE_REQUEST_IMAGE = 115;
	public static final int CODE_CROP_IMAGE = 116;

	/** 支付宝支付返回值 */
	public static final int CODE_PAY_ALI_PAY = 2000;
	/** 微信支付返回值 */
	public static final int CODE_PAY_WECHAT_PAY = 2001;

	/** 网络变换接受广播*/
	public static final int NETWORK_RECEIVER = 3000;

	/**
	 * Values returned by DeviceUtils.getNetworkType.
	 */
	public static final int NET_NONE_STATE = 3001;
	public static final int NET_WIFI_STATE = 3002;
	public static final int NET_MOBILE_STATE = 3003;
	public static final int NET_ETHERNET_STATE = 3004;

}
