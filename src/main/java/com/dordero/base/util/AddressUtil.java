/*
 * Turns a province, city and district region tree into picker data and name-to-id maps. It then
 * either shows a three-wheel picker dialog or posts the ids for given names to a Handler. Both
 * static entry points reuse one shared instance, set the static isDialog flag and call isAresList,
 * which parses the application's cached area list or fetches it over HTTP first. parseJson fills
 * the arrays and maps, then branches on isDialog, so the flag must be set before isAresList runs.
 * The names picked in the dialog live in static fields that getAddress reads.
 */
package com.dordero.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.dordero.R;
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
import com.dordero.shunguang.base.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddressUtil {

	/**
	 * Shared instance made on the first call; later calls reuse it, swapping in the new activity
	 * and dropping the old progress dialog.
	 */
	private static AddressUtil addressUtil;
	private Activity mContext;
	private ProgressDialog mProgressDialog;
	private static boolean isDialog;//如果是【true】 弹dialogDialog，【false】 申请数据
	/**
	 * Set only by the dialog's OK button, and read by getAddress.
	 */
	private static String provinceTxt;
	private static String cityTxt;
	private static String districtTxt;
	/**
	 * Names given to getAddressId, read later by getPCDidJSON when the area data is ready.
	 */
	private static String provinceLoc;
	private static String cityLoc;
	private static String districtLoc;
	/**
	 * Static and only ever added to, so ids from earlier parses stay for later lookups. Ids are
	 * stored as strings.
	 */
	private static Map<String, String> mCodeCityMap = new HashMap<String, String>();
	private static Map<String, String> mCodeDistrictMap = new HashMap<String, String>();
	private static Map<String, String> mCodeProvinceMap = new HashMap<String, String>();
	//数据源
	private String[] provinces = null;// 省数据
	private String[][] cities = null;// 市数据
	private String[][][] districts = null;// 县数据
	private WheelView province;// 省
	private WheelView city;// 市
	private WheelView district;// 县
	/**
	 * Receives the JSON result of getAddressId. Each call replaces it.
	 */
	private static Handler addressHandler; 
	/**
	 * The dialog shows asynchronously, so the returned text comes from the last confirmed pick,
	 * not this one. Before any pick the static fields are null, giving "null,null,null".
	 */
	public static String getAddress(Activity mContext) {
		isDialog=true;
		if (addressUtil == null) {
			addressUtil = new AddressUtil(mContext);
		} else {
			addressUtil.mContext = mContext;
			// The old progress dialog belongs to the previous activity, so it is cleared and
			// buildProgressDialog makes a new one for mContext.
			addressUtil.mProgressDialog = null;
			addressUtil.isAresList();
		}
		return provinceTxt + "," + cityTxt + "," + districtTxt;
	}
	/**
	 * 转换成后台数据
	*/
	public static void getAddressId(Activity mContext,String province,String city,String district,Handler handler) {
		isDialog=false;
		provinceLoc = province;
		cityLoc = city;
		districtLoc = district;
		addressHandler =handler;
		
		if (addressUtil == null) {
			addressUtil = new AddressUtil(mContext);
		} else {
			addressUtil.mContext = mContext;
			addressUtil.mProgressDialog = null;
			addressUtil.isAresList();
		}
		
	}

	/**
	 * The message keeps what at its default 0, and obj holds the LocAddress serialized as a JSON
	 * string.
	 */
	public void getPCDid(){
		Message msg = new Message();
		msg.obj = JSON.toJSONString(getPCDidJSON());
		addressHandler.sendMessage(msg);
	}
	
	public LocAddress getPCDidJSON() {
		LocAddress addressPro = new LocAddress(); 
		addressPro.setProvince(provinceLoc);
		// An unknown or null name gets id 0. A district is looked up under its city's id and its
		// name.
		addressPro.setProvinceId(Integer.valueOf(getAssignId(mCodeProvinceMap,provinceLoc)));
		addressPro.setCity(cityLoc);
		addressPro.setCityId(Integer.valueOf(getAssignId(mCodeCityMap,cityLoc)));
		addressPro.setDistrict(districtLoc);
		// Example: a city "X市" is looked up as "X". If mCodeCityMap maps "X" to "12", district "Y"
		// is then looked up under the key "12Y".
		addressPro.setDistrictId(Integer.valueOf(getAssignId(mCodeDistrictMap,getAssignId(mCodeCityMap,cityLoc)+districtLoc)));
		return addressPro;
	}
	
	/**
	 * Returns "0" for a null name or no matching key, so Integer.valueOf always gets a string from
	 * the map or "0".
	 */
	private String getAssignId(Map<String, String> mCodeMap, String assign) {
		if(assign!=null){
			// A name ending in 省 or 市 loses that last character before lookup.
			if(assign.endsWith("省")||assign.endsWith("市")){
				assign = assign.substring(0, assign.length()-1);
			}
			Iterator<String> it = mCodeMap.keySet().iterator();
			String key;
			while (it.hasNext()) {
				key = it.next();
				if (key.equals(assign)) {
					return mCodeMap.get(key);
				}
			}
		}
		return "0";
	}

	private AddressUtil(Activity mContext) {
		this.mContext = mContext;
		isAresList();

	}
	
	/**
	 * The application's AreaList is a process-wide cache: only an empty list starts a network
	 * fetch.
	 */
	public void isAresList() {
		List<AreaModel> AreaList = HaierApplication.getInstance().AreaList;
		if (AreaList.size() == 0) {
			httpAddress();
		} else {
			parseJson(AreaList);
		}
	}
	
	/**
	 * On success the list is cached in the application, so later calls skip the network. On
	 * failure or an unsuccessful result only a toast shows, and neither the dialog nor the handler
	 * message happens.
	 */
	public void httpAddress() {
		buildProgressDialog();
		RequestParams params = ApiUtils.getRequestParams();
		ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_REGION_LIST, params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
				// The progress dialog is closed before parsing, whatever the result says.
				dismissProgressDialog();
				
				if(result.isSuccess()) {
					List<AreaModel> list = JSON.parseArray(result.getData(), AreaModel.class);
					HaierApplication.getInstance().AreaList = list;
					parseJson(list) ;
				} else {
					ToastUtils.show(mContext, result.getMessage());
				}
				
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				dismissProgressDialog();
				ToastUtils.show(mContext, mContext.getString(R.string.string_server_error));
			}
		});
	}
	
	
	/**
	 * Builds parallel arrays indexed [province][city][district] and name-to-id maps. The maps are
	 * static and only added to, so a repeated province or city name keeps the id seen last; a
	 * district is keyed by its city's id and its name.
	 */
	private void parseJson(List<AreaModel> list) {
		int lengh = list.size();
		provinces = new String[lengh];
		cities = new String[lengh][];
		districts = new String[lengh][][];
		
		for (int i = 0; i < lengh; i++) {
			provinces[i] = list.get(i).getRegionName();
			int sizeI = list.get(i).getChilds().size();
			cities[i] = new String[sizeI];
			districts[i] = new String[sizeI][i];
			for (int c = 0; c < sizeI; c++) {
				String regionName = list.get(i).getChilds().get(c).getRegionName();
				String regionParentId = list.get(i).getChilds().get(c).getId() + "";
				cities[i][c] = regionName;
				int sizeC = list.get(i).getChilds().get(c).getChilds().size();
				districts[i][c] = new String[sizeC];
				for(int d = 0; d<sizeC; d++) {
					districts[i][c][d] = list.get(i).getChilds().get(c).getChilds().get(d).getRegionName();
					mCodeDistrictMap.put(regionParentId+districts[i][c][d], list.get(i).getChilds().get(c).getChilds().get(d).getId()+"");
					
				}
				// Stored after the city's districts, whose keys already use regionParentId, the
				// city's own id.
				mCodeCityMap.put(regionName, regionParentId);
			}
			// Appending "" turns a null province name into the key "null".
			mCodeProvinceMap.put(provinces[i]+"", list.get(i).getId()+"");
		}
		if(isDialog){
			showDialog();
		}else{
			addressUtil.getPCDid();
		}
	}

	/**
	 * The dialog cannot be cancelled by back or by touching outside. Cancel keeps the earlier
	 * picked names.
	 */
	private void showDialog() {
		View view = viewDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.string_dialog_title_adds));
		builder.setView(view);
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(mContext.getString(R.string.app_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The wheel positions index the arrays built by parseJson. A province without cities
				// or a city without districts gives an empty name.
				String[] cityList = cities[province.getCurrentItem()];
				cityTxt = cityList.length == 0 ? "" : cityList[city.getCurrentItem()];
				provinceTxt = provinces[province.getCurrentItem()];
				String[] districtList = cityList.length == 0 ? new String[0] : districts[province.getCurrentItem()][city.getCurrentItem()];
				districtTxt = districtList.length == 0 ? "" : districtList[district.getCurrentItem()];
				// Shows the city's id from mCodeCityMap between the province and city names.
				ToastUtils.show(mContext, provinceTxt+"  "+mCodeCityMap.get(cityTxt)+"  "+cityTxt+"  "+districtTxt);
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();

	}

	/**
	 * Only the province wheel gets an adapter here. The city and district wheels get theirs
	 * through updateCities and updateDistricts, run from the change listeners.
	 */
	private View viewDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.wheelcity_cities_layout, null);
		province = (WheelView) view.findViewById(R.id.wheelcity_province);
		province.setVisibleItems(3);
		province.setViewAdapter(new ProvinceAdapter(mContext));
		city = (WheelView) view.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(0);
		district = (WheelView) view.findViewById(R.id.wheelcity_district);
		district.setVisibleItems(0);
		province.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities(city, cities, newValue);
			}
		});
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDistricts(district, districts, province.getCurrentItem(), newValue);
			}
		});

		district.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		});
		province.setCurrentItem(3);
		city.setCurrentItem(1);
		district.setCurrentItem(1);
		return view;
	}

	/**
	 * Province change → new city list with city 0 selected → district list for that province and
	 * city 0. It uses the district field, not a parameter.
	 */
	private void updateCities(WheelView city, String[][] cities, int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
		updateDistricts(district, districts, province.getCurrentItem(), 0);
	}

	/**
	 * A province without cities leaves the district wheel empty.
	 */
	private void updateDistricts(WheelView district, String[][][] districts, int index, int index2) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, districts[index].length == 0 ? new String[0] : districts[index][index2]);
		adapter.setTextSize(18);
		district.setViewAdapter(adapter);
		district.setCurrentItem(0);
	}

	/**
	 * Inner class reading the outer provinces array, so its count and texts follow the latest
	 * parseJson.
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
	 * Reuses an existing dialog. Any exception from show, such as one from a dead activity window,
	 * is ignored.
	 */
	public void buildProgressDialog() {
		if (null == mProgressDialog) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setMessage(mContext.getString(R.string.app_wait));
		mProgressDialog.setCancelable(false);
		try {
			mProgressDialog.show();
		} catch (Exception e) {

		}
	}

	public void dismissProgressDialog() {
		// Skips dismiss while the activity is finishing.
		if (mProgressDialog != null && !mContext.isFinishing()) {
			mProgressDialog.dismiss();
		}
	}
}
