/*
 * Reads device and connection state through Android system services. isNetworkConnected and
 * getNetworkType both ask ConnectivityManager for the active network, and the second maps it to
 * the Code.NET_*_STATE values. getAppVersion and getDeviceInfo read package and telephony data,
 * each catching any exception. On failure the version falls back to an empty string and the device
 * info to null.
 */
package com.dordero.shunguang.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dordero.shunguang.base.monitor.MonitorLog;
import com.lidroid.xutils.util.LogUtils;

/**
 * 设备工具类
 */
public class DeviceUtils {

    /** device baseInfo */
    public static final String DEVICE_INFO_OS_MODEL = "DEVICE_INFO_OS_MODEL";
    /**
     * Key names for device details; nothing in this class reads them.
     */
    public static final String DEVICE_INFO_OS_VERSION = "DEVICE_INFO_OS_VERSION";
    public static final String DEVICE_INFO_TELE_INFO = "DEVICE_INFO_TELE_INFO";

    /**
     * 检查当前网络是否可用
     * 
     * @param context
     * @return boolean
     */

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return ni != null && ni.isConnectedOrConnecting();
    }
    
    /**
     * Code.NET_NONE_STATE:无网络
     * Code.NET_WIFI_STATE:WIFI
     * Code.NET_MOBILE_STATE:移动网络
     * Code.NET_ETHERNET_STATE:以太网
     * @param context
     * @return
     */
    public static int getNetworkType(Context context) {
    	// Defaults to NET_NONE_STATE. Any other connection type also returns it; every mobile
    	// subtype counts as a mobile network.
    	int nettype = Code.NET_NONE_STATE;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info != null){
        	LogUtils.d("NetworkInfo info:"+info.getType());
        }
        // No active network, for example in airplane mode.
        if (info == null) {
        	 nettype = Code.NET_NONE_STATE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            nettype = Code.NET_WIFI_STATE;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // The 2G, 3G and LTE subtype groups are tested separately but give the same value, so
            // a distinct code for one group needs a change in only that branch.
            int subtype = info.getSubtype();
            if (subtype == TelephonyManager.NETWORK_TYPE_GPRS ||
                    subtype == TelephonyManager.NETWORK_TYPE_EDGE ||
                    subtype == TelephonyManager.NETWORK_TYPE_CDMA) {
                nettype = Code.NET_MOBILE_STATE;
            } else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS ||
                    subtype == TelephonyManager.NETWORK_TYPE_HSDPA ||
                    subtype == TelephonyManager.NETWORK_TYPE_EVDO_A ||
                    subtype == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
                    subtype == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                nettype = Code.NET_MOBILE_STATE;
            } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                nettype = Code.NET_MOBILE_STATE;
            } else {
                nettype = Code.NET_MOBILE_STATE;
            }
        } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
        	// Ethernet gets its own value; Bluetooth, VPN and other types fall through to the
        	// NET_NONE_STATE default.
        	nettype = Code.NET_ETHERNET_STATE;
        }
        return nettype;
    }
    
	/**
	 * Returns the versionName of this app's own package, or an empty string if the lookup throws.
	 */
	public static String getAppVersion(Context context) {
		String versionValue = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			versionValue = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionValue;
	}
    
    
	/**
	 * 获取设备信息
	 * 
	 * @return
	 */
	public static MonitorLog.DeviceInfo getDeviceInfo(Context context) {
		MonitorLog.DeviceInfo deviceInfo = null;
		try {
			/** 获取组件类 */
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceInfo = new MonitorLog.DeviceInfo();
			// Build.MODEL and Build.VERSION.RELEASE come from the OS build, not from telephony.
			deviceInfo.setOsModel(android.os.Build.MODEL);
			deviceInfo.setOsVersion(android.os.Build.VERSION.RELEASE);
			deviceInfo.setDeviceSoftwareVersion(tm.getDeviceSoftwareVersion());
			deviceInfo.setTdeviceId(tm.getDeviceId());
			deviceInfo.setPhoneType(tm.getPhoneType());

			deviceInfo.setNetworkOperatorName(tm.getNetworkOperatorName());
			deviceInfo.setNetworkOperator(tm.getNetworkOperator());

			deviceInfo.setNetworkRoaming(tm.isNetworkRoaming());
			deviceInfo.setNetworkCountryIso(tm.getNetworkCountryIso());
			deviceInfo.setNetworkType(tm.getNetworkType());

			deviceInfo.setSimState(tm.getSimState());
			deviceInfo.setSimOperator(tm.getSimOperator());
			deviceInfo.setSimOperatorName(tm.getSimOperatorName());

			deviceInfo.setSimCountryIso(tm.getSimCountryIso());
			deviceInfo.setSimSerialNumber(tm.getSimSerialNumber());
			deviceInfo.setSubscriberId(tm.getSubscriberId());

			deviceInfo.setCallState(tm.getCallState());

			deviceInfo.setDataActivity(tm.getDataActivity());
			deviceInfo.setDataState(tm.getDataState());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure discards the fields already set and returns null, so callers must handle
			// null.
			deviceInfo = null;
		}

		return deviceInfo;
	}

}
