/*
 * Builds JSON request strings for a tracking service. Each string holds a "method" taken from
 * sign, a "timestamp" and a "data" object, and the three builders differ only in what goes into
 * data. buildPageJson describes the current screen: its size, its activity's simple name, a
 * screenshot string, and one entry per element with the element's path joined by "/". When
 * isInitPage is set, it also adds the app key and device and app fields. Every builder catches any
 * exception, prints it and returns null, so callers must handle a null result.
 */
package com.brarizo.mobile.e;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonBuilder {

	/**
	 * The infos elements must be com.brarizo.mobile.c.a_2, or the cast throws and the result is
	 * null. An empty list gives an empty element_list.
	 */
	public static String buildPageJson(Activity activity, List infos,
			String sign, String sg, boolean isInitPage) {
		// Stays null unless every step below succeeds, so any failure in the try block makes the
		// method return null.
		String result = null;
		try {
			JSONObject json = new JSONObject();
			json.put("method", sign);
			json.put("timestamp", System.currentTimeMillis());
			JSONObject data = new JSONObject();

			// Only the init page message carries appkey and the device, Wi-Fi and app fields;
			// later page messages send screen and element data alone.
			if (isInitPage) {
				data.put("appkey", com.brarizo.mobile.b.a_2.l().v());
				data.put("os", "android");
				data.put("os_version", d.bc);
				data.put("dev", d.bb);

				// If the service or its connection info is null, the call below throws, the catch
				// runs and the whole result becomes null.
				WifiManager wm = (WifiManager) activity
						.getSystemService(Context.WIFI_SERVICE);
				String wifiSSID = wm.getConnectionInfo().getSSID();
				data.put("wifi_ssid", wifiSSID);
				data.put("app_version", d.ba);
			}

			// ctime comes from a separate clock read, so it can differ from the outer timestamp by
			// a few milliseconds.
			data.put("ctime", System.currentTimeMillis());
			data.put("screenshot", sg);
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			// Width and height are joined with "*", so a 1080 by 1920 display gives "1080*1920".
			data.put("resolution", screenWidth + "*" + screenHeight);
			data.put("cur_class_name", activity.getClass().getSimpleName());
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonInfo;
			for (int i = 0; i < infos.size(); ++i) {
				jsonInfo = new JSONObject();
				com.brarizo.mobile.c.a_2 info = (com.brarizo.mobile.c.a_2) infos.get(i);
				jsonInfo.put("element_id", info.ai);
				jsonInfo.put("element_x", info.aj);
				jsonInfo.put("element_y", info.ak);
				jsonInfo.put("element_width", info.al);
				jsonInfo.put("element_height", info.am);
				jsonInfo.put("element_alpha", info.ao);
				jsonInfo.put("element_visible", info.an);

				List path = info.ap;
				// Joins the path with "/" and adds no trailing separator, so ["a","b","c"] gives
				// "a/b/c" and an empty path gives "". An entry that is not a String throws, and
				// the result is null.
				StringBuffer stringBuffer = new StringBuffer();
				for (int j = 0; j < path.size(); j++) {
					if (j == path.size() - 1) {
						stringBuffer.append((String) path.get(j));
					} else {
						stringBuffer.append((String) path.get(j) + "/");
					}
				}
				jsonInfo.put("element_path", stringBuffer.toString());

				jsonArray.put(jsonInfo);
			}
			data.put("element_list", jsonArray);

			json.put("data", data);
			result = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Needs no activity; it sends the app key with the view's id and name.
	 */
	public static String buildElementJson(com.brarizo.mobile.c.b view, String sign) {
		String result = null;
		try {
			JSONObject json = new JSONObject();
			json.put("method", sign);
			json.put("timestamp", System.currentTimeMillis());
			JSONObject data = new JSONObject();
			data.put("appkey", com.brarizo.mobile.b.a_2.l().v());
			data.put("element_id", view.getId());
			data.put("name", view.getName());
			json.put("data", data);
			result = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The smallest message: data holds only the app key.
	 */
	public static String buildAppkeyJson(String sign) {
		String result = null;
		try {
			JSONObject json = new JSONObject();
			json.put("method", sign);
			json.put("timestamp", System.currentTimeMillis());
			JSONObject data = new JSONObject();
			data.put("appkey", com.brarizo.mobile.b.a_2.l().v());
			json.put("data", data);
			result = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
