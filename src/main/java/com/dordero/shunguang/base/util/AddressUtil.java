/*
 * Loads a three-level province, city and district list, either from the list cached on the
 * application object or from a GET request, and turns it into parallel name arrays plus name-to-id
 * maps. Both static entry points reuse one shared instance and set the static isDialog flag before
 * loading, because loading may finish later in the network callback. parseJson then takes one of
 * two paths. It either builds a three-wheel picker dialog whose OK button stores the chosen names,
 * or it looks up ids for the names given to getAddressId and posts them as JSON to the caller's
 * Handler. The maps, text fields and handler are static, so every caller shares them.
 */
package com.dordero.shunguang.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.model.AreaModel;
import com.dordero.shunguang.base.model.LocAddress;
import com.dordero.shunguang.base.wheelview.wheelcity.OnWheelChangedListener;
import com.dordero.shunguang.base.wheelview.wheelcity.WheelView;
import com.dordero.shunguang.base.wheelview.wheelcity.adapters.AbstractWheelTextAdapter;
import com.dordero.shunguang.base.wheelview.wheelcity.adapters.ArrayWheelAdapter;
import com.dordero.shunguang.base.widget.SFProgrssDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the wheel views and progress dialog for the current Activity. One instance is kept in
 * addressUtil, and each entry-point call after the first swaps in the new Activity and reloads
 * instead of constructing again.
 */
public class AddressUtil {

	/**
	 * 省市区三级联动初始化
	 * */

	private static AddressUtil addressUtil;

	/**
	 * Parallel arrays indexed by province, then city, then district, rebuilt by each parseJson
	 * call; cities[i][j] and districts[i][j] belong to provinces[i].
	 */
	private String[] provinces = null;
	private String[][] cities = null;
	private String[][][] districts = null;

	/** 得到 省-id(0) 市-id(1) 区-id(2) */
	private static Map<String, String> mCodeCityMap = new HashMap<String, String>();
	/**
	 * Keys are region names, and for districts their city's id followed by the name; values are ids
	 * as decimal strings. These maps are never cleared, so entries from earlier loads stay, and a
	 * repeated key keeps the id put last.
	 */
	private static Map<String, String> mCodeDistrictMap = new HashMap<String, String>();
	private static Map<String, String> mCodeProvinceMap = new HashMap<String, String>();
	/**
	 * provinceTxt, cityTxt and districtTxt hold the names from the last OK in the picker and stay
	 * null before it; provinceLoc, cityLoc and districtLoc hold the names passed to getAddressId.
	 */
	private static String provinceTxt, cityTxt, districtTxt, provinceLoc,
			cityLoc, districtLoc;
	/**
	 * Decides what parseJson does once data is ready: true shows the picker dialog, false posts
	 * the ids to addressHandler.
	 */
	private static boolean isDialog;
	/**
	 * Receives the id message from getPCDid and is replaced on each getAddressId call.
	 */
	private static Handler addressHandler;

	/** 开启省市区三级联动dialog */
	public static String getAddress(Activity mContext) {
		// Set before loading because parseJson may run later, in the network callback, and reads
		// the flag only then.
		isDialog = true;
		if (addressUtil == null) {
			addressUtil = new AddressUtil(mContext);
		} else {
			addressUtil.mContext = mContext;
			// Clearing the dialog makes buildProgressDialog create a new one bound to the new
			// Activity.
			addressUtil.mProgressDialog = null;
			addressUtil.isAresList();
		}
		// builder.show() returns at once, so this string holds the names from an earlier OK press,
		// or "null,null,null" if there was none.
		return provinceTxt+","+cityTxt+","+districtTxt;
	}

	/** 不开启Dialog获取省市区id */
	public static void getAddressId(Activity mContext, String provinceId,
			String cityId, String districtId, Handler handler) {
		isDialog = false;
		provinceLoc = provinceId;
		cityLoc = cityId;
		districtLoc = districtId;
		addressHandler = handler;
		if (addressUtil == null) {
			addressUtil = new AddressUtil(mContext);
		} else {
			addressUtil.mContext = mContext;
			addressUtil.mProgressDialog = null;
			addressUtil.isAresList();
		}
	}

	private Activity mContext;
	private WheelView province;
	private WheelView city;
	private WheelView district;
	private SFProgrssDialog mProgressDialog;

	/**
	 * Loading starts from the constructor, so creating the instance already leads to the dialog or
	 * the id message.
	 */
	private AddressUtil(Activity mContext) {
		this.mContext = mContext;
		isAresList();
	}

	/** 释放handler中msg所携带的地址对象对应的Id */
	public void getPCDid() {
		// addressHandler is set only by getAddressId, so this assumes that entry point ran first.
		Message msg = new Message();
		// The message carries a JSON string of a LocAddress rather than the object, and leaves
		// what at 0.
		msg.obj = JSON.toJSONString(getPCDidJSON());
		addressHandler.sendMessage(msg);
	}

	/**
	 * A name with no matching key gets id 0. A district is looked up under its city's id and its
	 * name.
	 */
	public LocAddress getPCDidJSON() {
		// Example: cityLoc "青岛市" is cut to "青岛" before the lookup; if that key maps to "12", the
		// district key is "12" followed by districtLoc. Integer.valueOf turns each id string into
		// a number for the setters.
		LocAddress locObj = new LocAddress();
		locObj.setProvince(provinceLoc);
		locObj.setProvinceId(Integer.valueOf(getAssignId(mCodeProvinceMap,
				provinceLoc)));
		locObj.setCity(cityLoc);
		locObj.setCityId(Integer.valueOf(getAssignId(mCodeCityMap, cityLoc)));
		locObj.setDistrict(districtLoc);
		locObj.setDistrictId(Integer.valueOf(getAssignId(mCodeDistrictMap,
				getAssignId(mCodeCityMap, cityLoc) + districtLoc)));
		return locObj;
	}

	// 根据枚举得到对应id
	private String getAssignId(Map<String, String> codeMap, String location) {
		if (location != null) {
			// A trailing 省 or 市 is dropped, for example "北京市" becomes "北京". This also applies to
			// district names.
			if (location.endsWith("省") || location.endsWith("市")) {
				location = location.substring(0, location.length() - 1);
			}
			Iterator<String> iterator = codeMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (key.equals(location)) {
					return codeMap.get(key);
				}
			}
		}
		return "0";
	}

	/**
	 * The area list cached on the application decides the path: an empty list fetches from the
	 * server, otherwise parseJson runs at once on the caller's thread.
	 */
	public void isAresList() {
		if (HaierApplication.getInstance().AreaList.size() == 0) {
			httpAddress();
		} else {
			parseJson(HaierApplication.getInstance().AreaList);
		}
	}

	/** 地址联网请求 */
	public void httpAddress() {
		// The progress dialog shown here is dismissed in both callbacks below.
		buildProgressDialog();
		RequestParams params = ApiUtils.getRequestParams();
		ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET,
				HttpUrl.DORDERO_REGION_LIST, params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						ApiResult apiResult = JSON.parseObject(
								responseInfo.result.toString(), ApiResult.class);
						// Dismissed before the success check so the error toast path also closes
						// it.
						dismissProgressDialog();
						if (apiResult.isSuccess()) {
							List<AreaModel> AreaList = JSON.parseArray(
									apiResult.getData(), AreaModel.class);
							// Caching the list lets later isAresList calls skip the request; a
							// failed or unsuccessful request caches nothing, so the next call
							// tries again.
							HaierApplication.getInstance().AreaList = AreaList;
							parseJson(AreaList);
						} else {
							ToastUtils.show(mContext, apiResult.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						ToastUtils.show(mContext,
								mContext.getString(R.string.string_server_error));
					}
				});
	}

	/** 省市区三级 数据处理 */
	private void parseJson(List<AreaModel> AreaList) {
		// Arrays get one slot per province, then per city, so a province with no cities gets an
		// empty city array and an empty district array.
		provinces = new String[AreaList.size()];
		cities = new String[AreaList.size()][];
		districts = new String[AreaList.size()][][];
		for (int i = 0; i < AreaList.size(); i++) {
			provinces[i] = AreaList.get(i).getRegionName();
			int cs = AreaList.get(i).getChilds().size();
			cities[i] = new String[cs];
			districts[i] = new String[cs][];
			for (int j = 0; j < AreaList.get(i).getChilds().size(); j++) {
				String city = AreaList.get(i).getChilds().get(j).getRegionName();
				String cityId = AreaList.get(i).getChilds().get(j).getId() + "";
				cities[i][j] = city;
				int ds = AreaList.get(i).getChilds().get(j).getChilds().size();
				districts[i][j] = new String[ds];
				for (int k = 0; k < AreaList.get(i).getChilds().get(j)
						.getChilds().size(); k++) {
					districts[i][j][k] = AreaList.get(i).getChilds().get(j)
							.getChilds().get(k).getRegionName();
					// The city id prefix keeps equal district names under different cities apart,
					// e.g. city id 12 and "崂山区" give the key "12崂山区".
					mCodeDistrictMap.put(cityId + districts[i][j][k],
							AreaList.get(i).getChilds().get(j).getChilds()
									.get(k).getId()
									+ "");
				}
				mCodeCityMap.put(city, cityId);
			}
			mCodeProvinceMap.put(provinces[i] + "", AreaList.get(i).getId()
					+ "");
		}
		if (isDialog) {
			showDialog();
		} else {
			addressUtil.getPCDid();
		}
	}

	/** 显示省市区三级联动的dialog */
	private void showDialog() {
		// The wheels must exist before the OK handler reads their positions, so the view is built
		// first.
		View dView = viewDialog();
		// 创建provider_city_district dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext
				.getString(R.string.string_dialog_title_adds));
		builder.setView(dView);
		// Not cancelable, so only the OK and Cancel buttons close the dialog.
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(mContext.getString(R.string.app_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the OK button updates the static text fields. Cancel keeps the
						// previous values. A province without cities or a city without
						// districts gives an empty name.
						String[] cityList = cities[province.getCurrentItem()];
						cityTxt = cityList.length == 0 ? "" : cityList[city
								.getCurrentItem()];
						provinceTxt = provinces[province.getCurrentItem()];
						String[] districtList = cityList.length == 0 ? new String[0]
								: districts[province.getCurrentItem()][city.getCurrentItem()];
						districtTxt = districtList.length == 0 ? "" : districtList[district
								.getCurrentItem()];
						// The toast shows the city's id between the province and city names, or
						// null if the city name has no map entry.
						ToastUtils.show(mContext, provinceTxt + "  "
								+ mCodeCityMap.get(cityTxt) + "  " + cityTxt
								+ "  " + districtTxt);
					}
				});

		builder.setNegativeButton(mContext.getString(R.string.app_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.show();
	}

	/** 省市区三级联动 */
	private View viewDialog() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View viewCities = mInflater.inflate(
				R.layout.wheelcity_cities_layout, null);
		province = (WheelView) viewCities.findViewById(R.id.wheelcity_province);
		// Three province rows are visible; the province adapter is set here, while the city and
		// district adapters are set only by updateCities and updateDistricts.
		province.setVisibleItems(3);
		province.setViewAdapter(new ProvinceAdapter(mContext));
		city = (WheelView) viewCities.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(0);
		district = (WheelView) viewCities
				.findViewById(R.id.wheelcity_district);
		district.setVisibleItems(0);

		// 地址显示数据更新监听
		province.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities(city, cities, newValue);
			}
		});

		// 地址显示数据更新监听
		city.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDistricts(district, districts, province.getCurrentItem(),
						newValue);
			}
		});

		district.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// nothing
			}
		});
		// 默认值
		province.setCurrentItem(3);
		city.setCurrentItem(1);
		district.setCurrentItem(1);

		return viewCities;
	}

	/** 更新市区域 */
	private void updateCities(WheelView sCity, String cities[][],
			int pSelectedIndex) {
		// The city wheel is reset to its first entry, so the districts are rebuilt for city index
		// 0 of the current province.
		ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(
				mContext, cities[pSelectedIndex]);
		cityAdapter.setTextSize(18);
		sCity.setViewAdapter(cityAdapter);
		sCity.setCurrentItem(0);
		// get default value of districts's array text from the districts's
		// array by current province and city
		updateDistricts(district, districts, province.getCurrentItem(), 0);
	}

	/** 更新区域 */
	private void updateDistricts(WheelView dis, String districts[][][],
			int pSelectedIndex, int cSelectedIndex) {
		// A province without cities leaves the district wheel empty.
		ArrayWheelAdapter<String> districtAdapter = new ArrayWheelAdapter<String>(
				mContext, districts[pSelectedIndex].length == 0 ? new String[0]
						: districts[pSelectedIndex][cSelectedIndex]);
		// Same text size as the city wheel; the district wheel is reset to its first entry.
		districtAdapter.setTextSize(18);
		dis.setViewAdapter(districtAdapter);
		dis.setCurrentItem(0);
	}

	/**
	 * Reads provinces each time it is asked, so it reflects the arrays from the latest parseJson.
	 */
	private class ProvinceAdapter extends AbstractWheelTextAdapter {
		protected ProvinceAdapter(Context context) {
			super(context, R.layout.wheelcity_country_layout, 0);
			setItemTextResource(R.id.wheelcity_country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return provinces.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return provinces[index];
		}

	}

	/**
	 * 创建等待对话框
	 */
	public void buildProgressDialog() {
		// Created lazily and reused while the field stays non-null.
		if (mProgressDialog == null) {
			mProgressDialog = SFProgrssDialog.createProgrssDialog(mContext);
		}
		if (mProgressDialog != null) {
			mProgressDialog.setMessage("");
			mProgressDialog.show();
			mProgressDialog.setCancelable(false);
		}
	}

	public void dismissProgressDialog() {
		// Skips dismissing when the Activity is finishing, so a late callback does not touch a
		// closing window.
		if (mProgressDialog != null && !mContext.isFinishing()) {
			mProgressDialog.dismiss();
		}
	}
}
