/*
 * Process-wide singleton whose onCreate opens the preference store, reads a device id, and starts
 * the image loader, the monitor log and the Baidu location client. After that it serves as the
 * access point for stored strings, the user and home caches, the list of open activities and a few
 * server calls. instance is set only in onCreate, so getInstance returns null before then. Each
 * value is stored as a plain string, and models are written as JSON with fastjson and parsed back
 * on each read.
 */
package com.dordero.shunguang.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dordero.shunguang.base.http.ApiManager;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpCallBack;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.model.AreaModel;
import com.dordero.shunguang.base.model.HomeAppModel;
import com.dordero.shunguang.base.model.HomeDataModel;
import com.dordero.shunguang.base.model.UserModel;
import com.dordero.shunguang.base.monitor.MonitorLog;
import com.dordero.shunguang.base.util.Const;
import com.dordero.shunguang.base.util.DeviceUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. User info, tokens and caches live in SharedPreferences under the Const keys;
 * getUserInfo parses a fresh object on every call, so changing it changes nothing until
 * setUserInfo stores it again.
 */
public class HaierApplication extends Application {

    private static HaierApplication instance;
    /** 未读消息数 */
    public static int unreadNum = 0;

    /**
     * Starts at the HttpUrl host; it is a public, non-final field, so other code can replace it.
     */
    public String SERVER_URL = HttpUrl.DORDERO_SERVER_HOST;
    /** 省市区缓存，空时由AddressUtil联网加载 */
    public List<AreaModel> AreaList = new ArrayList<AreaModel>();
    /**
     * Holds an empty string when DeviceUtils gives no device info; httpToSaveDeviceToken sends
     * this value as deviceToken.
     */
    public String mIMEI;
    public LocationClient mLocationClient;

    /**
     * Activities registered through addActivity, kept until exitApplication finishes them and
     * clears the list.
     */
    private List<Activity> activityList = new ArrayList<Activity>();
    private SharedPreferences sp;

    public static HaierApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so that code run from this point on can reach the app through
        // getInstance.
        instance = this;
        // sp has to exist before getUserName runs a few lines below; without it that call would
        // throw a NullPointerException.
        sp = getSharedPreferences(Const.APP_NAME, MODE_PRIVATE);
        MonitorLog.DeviceInfo deviceInfo = DeviceUtils.getDeviceInfo(this);
        mIMEI = deviceInfo == null ? "" : deviceInfo.getTdeviceId();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        MonitorLog.init(this);
        // Records the stored user name, which is an empty string when none has been saved.
        MonitorLog.record(this, getUserName());
        // 定位需要返回省市区
        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        // Asks for address parts in each location result; locating itself starts only when
        // startGetLocation is called.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /** 退出应用：结束所有页面 */
    public void exitApplication() {
        // Finishes every registered activity, then empties the list so a second call finishes
        // nothing again.
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    public String getSpByKey(String key) {
        // A missing key reads as an empty string, never null, so callers test with isEmpty.
        return sp.getString(key, "");
    }

    public void saveSpByKeyValue(String key, String value) {
        // apply writes to disk in the background, but the next getString already sees the new
        // value.
        sp.edit().putString(key, value).apply();
    }

    /** 未登录时为null */
    public UserModel getUserInfo() {
        String json = getSpByKey(Const.USER_INFO);
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, UserModel.class);
    }

    public void setUserInfo(String json) {
        // The string is stored as given, with no check; getUserInfo parses it later, so it must be
        // UserModel JSON.
        saveSpByKeyValue(Const.USER_INFO, json);
    }

    public String getUserName() {
        return getSpByKey(Const.DORDERO_USERNAME);
    }

    public String getUserToken() {
        UserModel user = getUserInfo();
        // Returns an empty string both when no user is stored and when the stored user has no
        // token. This is the case ApiUtils detects with isEmpty.
        return user == null || user.getToken() == null ? "" : user.getToken();
    }

    public String getApiToken() {
        // Empty until httpGetApiToken has stored a token.
        return getSpByKey(Const.API_TOKEN);
    }

    /** 重新获取API token，下次请求时生效 */
    public void httpGetApiToken() {
        ApiManager.getApiManager().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_API_TOKEN_URL,
                ApiUtils.getRequestParams(), new HttpCallBack() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        // Only a successful envelope replaces the token; a failed one leaves the
                        // old token in place. Example: data "abc" later produces the header
                        // "Bearer abc".
                        if (result.isSuccess()) {
                            saveSpByKeyValue(Const.API_TOKEN, result.getData());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failure is only logged, and nothing else is told about it.
                        LogUtils.e("httpGetApiToken:" + msg);
                    }
                });
    }

    /** 上传设备标识 */
    public void httpToSaveDeviceToken(HttpCallBack callBack) {
        RequestParams params = ApiUtils.getRequestParams();
        // mIMEI can be an empty string here when no device info was available at start.
        params.addBodyParameter("deviceToken", mIMEI);
        ApiManager.getApiManager().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_DEVICE_TOKEN_URL, params, callBack);
    }

    public void logout() {
        // Removes only the user JSON; the API token, the user name and the caches stay stored.
        sp.edit().remove(Const.USER_INFO).apply();
    }

    public void setFirst() {
        // Stored as the text "false", since every value in this store is a string.
        saveSpByKeyValue(Const.IS_FIRST, "false");
    }

    public void setVersionUpgrade() {
        saveSpByKeyValue(Const.IS_VERSION_UPGRADE, DeviceUtils.getAppVersion(this));
    }

    public HomeDataModel getHomeData() {
        String json = getSpByKey(Const.HOME_DATA_LIST);
        // Null when nothing is cached; the JSON read here is what saveHomeData writes.
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, HomeDataModel.class);
    }

    public void saveHomeData(HomeDataModel homeData) {
        saveSpByKeyValue(Const.HOME_DATA_LIST, JSON.toJSONString(homeData));
    }

    /** 用户添加到首页的应用 */
    public List<HomeAppModel> getAppList() {
        String json = getSpByKey(Const.HOME_APP_LIST);
        // An absent entry gives a new empty list rather than null, so callers can add to it
        // directly.
        return TextUtils.isEmpty(json) ? new ArrayList<HomeAppModel>() : JSON.parseArray(json, HomeAppModel.class);
    }

    public void startGetLocation(BDLocationListener listener) {
        // Each call registers the listener again before starting the client that was configured in
        // onCreate.
        mLocationClient.registerLocationListener(listener);
        mLocationClient.start();
    }
}
