/*
 * String keys and names the app shares: keys for version and first-run flags, login credentials
 * and time, user data, tokens and cached home-page lists, plus root and configuration directory
 * names for the SD card.
 */
package com.dordero.shunguang.base.util;

/**
 * 存放常量
 */
public class Const {
	/** 是否升级最新版本 */
	public static final String IS_VERSION_UPGRADE = "IS_VERSION_UPGRADE";
	/** 是否首次运行 */
	public static final String IS_FIRST = "IS_FIRST";
	/** 用户名 */
	public static final String DORDERO_USERNAME = "DORDERO_USERNAME";
	/** 用户密码 */
	public static final String DORDERO_PASSWORD = "DORDERO_PASSWORD";
	/** 用户地址 */
	public static final String DORDERO_ADDRESS = "DORDERO_ADDRESS";
	/** 登录时间 */
	public static final String DORDERO_LOGINTIME = "DORDERO_LOGINTIME";
	/** 用户信息 */
	public static final String USER_INFO = "user_info";
	/** 更新版本信息 */
	public static final String UPDATE_INFO = "UPDATE_INFO";
	/** 浏览器页面 */
	public static final String WEBVIEW_URL = "com.galdarix.webview.url";
	/** token */
	public static final String USER_TOKEN = "user_token";
	/** 首页列表缓存数据*/
	public static final String HOME_DATA_LIST = "home_data_list";
	/** 首页APP列表缓存数据*/
	public static final String HOME_APP_LIST = "home_app_list";
	/** sd card根路径名字 */
	public static final String APP_FILE_ROOT = "com.dordero";
	/** sd card配置文件根路径名字 */
	public static final String APP_NAME = "shunguang";
	
	/**
	 * Like USER_INFO and USER_TOKEN, these values are lower-case while most keys here are
	 * upper-case, so lookups must use the constant rather than its name.
	 */
	public static final String API_TOKEN = "api_token";
	
	public static final String EH_SESSION_ID = "ehsessionid";
}
