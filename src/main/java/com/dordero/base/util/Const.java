/*
 * String key names kept in one place so writers and readers use the same spelling. WEBVIEW_URL is
 * also the intent extra LoginUtil passes to the webview screen.
 */
package com.dordero.base.util;

/**
 * SP文件的键
 */
public class Const {

	public static final String APP_FILE_ROOT = "com.dordero";
	
	public static final String IS_FIRST = "IS_FIRST";
	
	public static final String USER_INFO = "user_info";
	//用户token
	public static final String USER_TOKEN = "user_token";
	
	public static final String EH_SESSION_ID = "ehsessionid";
	
	public static final String DORDERO_USERNAME = "DORDERO_USERNAME";
	public static final String DORDERO_PASSWORD = "DORDERO_PASSWORD";
	public static final String DORDERO_LOGINTIME = "DORDERO_LOGINTIME";
	
	public static final String HOME_DATA_LIST = "home_data_list";
	public static final String HOME_APP_LIST = "home_app_list";
	
	//版本升级
	public static final String IS_VERSION_UPGRADE = "IS_VERSION_UPGRADE";
	
	public static final String API_TOKEN = "api_token";
	
	public static final String WEBVIEW_URL = "com.galdarix.webview.url";
}
