/*
 * Dispatches named actions from the Cordova JavaScript side to native Android work: opening an
 * in-app warranty screen, launching an external washing-machine app's login screen, opening an
 * in-app WebView for a result, reading or clearing the cache, checking for updates over HTTP, and
 * letting the user pick one phone contact. execute stores the latest CallbackContext in a field,
 * and every later asynchronous reply (update thread, activity results, onResume) goes to that
 * stored context. The update path runs getRequestData, then streamToString, then getUpdateData
 * into shared fields, then either shows a dialog or replies. The contact path checks the
 * permission, requests it when needed, launches a picker and answers in onActivityResult with the
 * name and number.
 */
package com.dordero.shunguang.emc;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.dordero.shunguang.R;
import com.dordero.shunguang.update.DeviceUtils;
import com.dordero.shunguang.update.SPUtils;
import com.growingio.android.sdk.agent.VdsAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类提供对EMC基础功能的调用
 * <p>
 * 1.打开保修卡
 * 2.打开海尔洗衣机App
 * 3.打开H5页面
 * 4.缓存管理
 * 5.版本更新
 * 6.读取通讯录联系人
 *
 */
public class EmcPlugin extends CordovaPlugin {
    /**
     * Set in initialize; used to start activities for a result and to reach the activity from
     * background callbacks.
     */
    CordovaInterface cordova;
    /**
     * Captured once in initialize, so every action assumes initialize has already run.
     */
    private Activity activity;
    //海尔保修卡
    private final String ACTION_CALL_HAIER = "com.warranty.activity.CALL_haier";
    /**
     * Extra keys read by the warranty screen that receives ACTION_CALL_HAIER.
     */
    private final String ACCESS_TOKEN = "access_token";
    private final String ENTRY_POINT = "entry_point";
    private final String IS_OFFICIAL = "is_official";
    //海尔洗衣机
    private final String PACKAGE_WASH = "com.galdarix.uhome.wash";
    private final String WASH_LOGIN_ACTIVITY = "com.galdarix.uhome.wash.activity.login.LoginActivity";
    private final String USER_ACCOUNT = "UserAccount";
    private final String PASS_WORD = "PassWord";
    private final String IS_BINDPAGE = "IsBindPage";
    //webview h5
    private final String WEB_URL = "web_url";
    private final String WEB_TITLE = "web_title";
    /**
     * When "1", the next onResume replies "closed" and resets it to "0"; set from the optional
     * third argument of presentH5View.
     */
    private String callBackStatus = "0";
    /**
     * Call back context from JS that will be used to return data
     */
    private CallbackContext callbackContext;
    /**
     * Request codes must differ from each other and from the literal 10011 used for the WebView,
     * so the result callbacks can tell replies apart.
     */
    private final int CONTACT_RETURN = 16;
    private final int PERMISSION_CODE = 17;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        activity = cordova.getActivity();
        this.cordova = cordova;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean isSuccess = false;
        // Each call replaces the stored context, so a pending asynchronous result from an earlier
        // call is delivered to the newest caller instead.
        this.callbackContext = callbackContext;
        // Null args returns false without sending any reply.
        if (args == null) {
            return isSuccess;
        }
        // Arguments: 0 is "1" for official, any other value for not official, 1 is the access
        // token, 2 is the entry point; an empty token shows a toast and starts nothing.
        if ("presentEmcView".equals(action)) {
            //保修卡
            try {
                if (args.getString(1) == null || args.getString(1).equals("")) {
                    Toast toast = Toast.makeText(activity, "Token Null", Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        // Toasts in this class are shown through VdsAgent.showToast.
                        VdsAgent.showToast(toast);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_CALL_HAIER);
                    // Restricting the implicit intent to this app's own package means only a
                    // component of this app that declares the action can receive it.
                    intent.setPackage(activity.getPackageName());
                    if (args.getString(0).equals("1")) {
                        intent.putExtra(IS_OFFICIAL, true);
                    } else {
                        intent.putExtra(IS_OFFICIAL, false);
                    }
                    intent.putExtra(ACCESS_TOKEN, args.getString(1));
                    intent.putExtra(ENTRY_POINT, args.getString(2));
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                Toast toast = Toast.makeText(activity, "跳转保修卡异常", Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
            }
            // Every recognised action returns true whatever its outcome, so failures reach the
            // caller only as toasts or missing replies.
            isSuccess = true;
        } else if ("presentWashView".equals(action)) {
            //洗衣机
            try {
                // Arguments 0 to 3 are account, password, bind-page flag and token; all four must
                // exist or getString throws into the catch below.
                if (args.getString(0).isEmpty()) {
                    Toast toast = Toast.makeText(activity, "用户名或密码不能为空", Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                } else {
                    startWashApp(args.getString(0), args.getString(1), args.getString(2), args.getString(3));
                }
            } catch (Exception e) {
                Toast toast = Toast.makeText(activity, "跳转海尔洗衣机App异常", Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
            }
            isSuccess = true;
        } else if ("presentH5View".equals(action)) {
            //H5 跳转
            try {
                if (args.getString(0).isEmpty()) {
                    Toast toast = Toast.makeText(activity, "Url地址不能为空", Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                } else {
                    try {
                        // The third argument is optional; when absent, callBackStatus keeps
                        // whatever value it had before.
                        callBackStatus = args.getString(2);
                    } catch (Exception e) {

                    }
                    Intent intent = new Intent();
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra(WEB_URL, args.getString(0));
                    intent.putExtra(WEB_TITLE, args.getString(1));
                    // Request code 10011 is matched in onActivityResult, which replies with the
                    // token returned by WebViewActivity.
                    cordova.startActivityForResult(this, intent, 10011);
                }
            } catch (Exception e) {
                Toast toast = Toast.makeText(activity, "跳转WebView页面异常", Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
            }
            isSuccess = true;
        } else if ("actionCache".equals(action)) {
            //缓存管理
            try {
                if (args.getString(0) != null) {
                    //获取缓存方法
                    if (args.getString(0).equals("getCacheSize")) {
                        // The cache work runs on the UI thread and replies through the stored
                        // callback; an exception inside is swallowed and then no reply is sent.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    String cache = DataCleanManager.getTotalCacheSize(cordova.getActivity());
                                    callbackContext.success(cache);
                                } catch (Exception e) {

                                }
                            }
                        });
                    } else if (args.getString(0).equals("clearCache")) {
                        //清除缓存方法
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    DataCleanManager.clearAllCache(cordova.getActivity());
                                    // After clearing, the reply is the fixed string "0.0B" rather
                                    // than a fresh measurement.
                                    callbackContext.success("0.0B");
                                    Toast toast = Toast.makeText(activity, "清除成功", Toast.LENGTH_SHORT);
                                    if (!(toast instanceof Toast)) {
                                        toast.show();
                                    } else {
                                        VdsAgent.showToast(toast);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {

            }
            isSuccess = true;
        } else if ("actionUpdate".equals(action)) {
            //版本更新
            try {
                update();
            } catch (Exception e) {

            }
            isSuccess = true;
        } else if ("addAddressBook".equals(action)) {
            try {
                getContactList();
            } catch (Exception e) {

            }
            isSuccess = true;
        } else if ("openApp".equals(action)) {
            try {
                // A non-empty stored schemeUrl is handed to the page once; clear() runs afterwards
                // so the same value is not delivered again, and an empty value sends no reply.
                String schemeUrl = (new SPUtils(cordova.getActivity())).get("schemeUrl", "").toString();
                if (!schemeUrl.equals("")) {//为空 不需要传值给h5
                    callbackContext.success(schemeUrl);
                    (new SPUtils(cordova.getActivity())).clear();
                }
            } catch (Exception e) {

            }
            isSuccess = true;
        }


        return isSuccess;
    }

    /**
     * 判断海尔洗衣机App是否安装，已安装则跳转登录页
     */
    private void startWashApp(String userName, String passWord, String isBindPage, String accessToken) {
        // Stays null when NameNotFoundException is thrown, which selects the "not installed" toast
        // below.
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(PACKAGE_WASH, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            //没有安装
            Toast toast = Toast.makeText(activity, "海尔洗衣机App未安装，请前往应用市场安装", Toast.LENGTH_SHORT);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast(toast);
            }
        } else {
            Intent intent = new Intent();
            // An explicit component by package and class name is used, so the target app must
            // still contain that login activity.
            intent.setClassName(PACKAGE_WASH, WASH_LOGIN_ACTIVITY);
            intent.putExtra(USER_ACCOUNT, userName);
            intent.putExtra(PASS_WORD, passWord);
            intent.putExtra(IS_BINDPAGE, isBindPage);
            intent.putExtra("access_token", accessToken);
            activity.startActivity(intent);
        }
    }

    /**
     * Shared between update and its worker thread and kept across calls; a key missing from a
     * later response leaves the earlier value in place.
     */
    private int currentVersionCode;
    private int zipVersion;
    private String mVsContent;
    private String newVersion;
    private String downloadUrl;
    private int bundleVersion;
    private int mustUpdate;

    private void update() {
        // zipVersion defaults to 0 when nothing has been stored under that key.
        currentVersionCode = DeviceUtils.getAppVersionCode(activity);
        zipVersion = (Integer) (new SPUtils(activity)).get("zipVersion", 0);
        // The HTTP request runs on a new thread because network calls are not allowed on the main
        // thread; UI work is posted back with runOnUiThread.
        new Thread() {
            public void run() {
                try {
                    // The app's version code is sent as the bundleVersion query parameter, with
                    // type 0.
                    InputStream is = getRequestData(0, currentVersionCode, zipVersion);
                    String result = streamToString(is);
                    // streamToString returns null when reading fails, which is reported as a
                    // network problem.
                    if (result != null) {
                        getUpdateData(result);
                        // Only mustUpdate values 1 and 2 show the dialog, and the value is passed
                        // on to it; any other value, including the default 0, replies that the app
                        // is current.
                        if (mustUpdate == 1 || mustUpdate == 2) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    DialogUtil.createMsgDialog(cordova.getActivity(), mustUpdate, newVersion, mVsContent, downloadUrl);
                                }
                            });
                        } else {
                            callbackContext.success("当前已是最新版");
                        }
                    } else {
                        //无网络
                        callbackContext.success("请求失败，请检查网络连接");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.success("请求失败，请检查网络连接");
                }
            }
        }.start();
    }


    public InputStream getRequestData(int type, int bundleVersion, int zipVersion) throws IOException  {
        // The URL is two string resources joined with a query; for example type 0, bundleVersion
        // 105 and zipVersion 3 give "...?type=0&bundleVersion=105&zipVersion=3".
        String updateUrl = activity.getResources().getString(R.string.hotfix) + activity.getResources().getString(R.string.hotfix_data) + "?type=" + type + "&bundleVersion=" + bundleVersion + "&zipVersion=" + zipVersion;
        URL url = new URL(updateUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        // Only the connect timeout is set; getInputStream throws IOException for an error
        // response, which the caller's catch turns into the network-failure reply.
        conn.setConnectTimeout(5 * 1000); // 设置连接超时时间为5秒
        return conn.getInputStream(); // 通过输入流获得服务器响应的数据
    }

    private void getUpdateData(String json) {
        try {
            JSONObject response = new JSONObject(json);
            // A missing success or message key throws JSONException, so no field is updated from
            // that response.
            boolean success = response.getBoolean("success");
            response.getString("message");
            if (success) {
                // getJSONObject throws rather than returning null when data is absent, which also
                // ends the parse in the catch.
                JSONObject data = response.getJSONObject("data");
                if (data != null) {
                    // Each key is read only when present and not JSON null, so absent keys keep
                    // the values from an earlier response.
                    if (!data.isNull("versionContent")) {
                        mVsContent = data.getString("versionContent");
                    }
                    if (!data.isNull("mustUpdate")) {
                        mustUpdate = data.getInt("mustUpdate");
                    }
                    if (!data.isNull("appVersion")) {
                        newVersion = data.getString("appVersion");
                    }
                    if (!data.isNull("bundleUrl")) {
                        downloadUrl = data.getString("bundleUrl");
                    }
                    if (!data.isNull("bundleVersion")) {
                        bundleVersion = data.getInt("bundleVersion");
                    }
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }


    //输入流转成字符串
    public String streamToString(InputStream is) {

        try {
            // 读取输入流中的数据
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads up to 1024 bytes at a time until read returns -1; a 2500-byte body might
            // arrive as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len); // 先将读到的数据存放到ByteArrayOutputStream特定的缓冲区中

            }
            is.close();
            baos.close();
            byte[] res = baos.toByteArray();
            // Decodes with the platform default charset, which is UTF-8 on Android.
            return new String(res);
        } catch (Exception e) {
            e.printStackTrace();
            // Null tells the caller that reading failed.
            return null;
        }

    }

    @Override
    public void onResume(boolean multitasking) {
        try {
            // onResume fires on every resume of the host; only the first resume after a flagged H5
            // call sends "closed", because the flag is reset right after.
            if (callBackStatus.equals("1")) {
                callbackContext.success("closed");
                callBackStatus = "0";
            }
        } catch (Exception e) {

        }
    }

    /**
     * 从本地电话本中取出联系人的姓名和电话号码
     */
    private void getContactList() {
        // When the permission is missing, the answer arrives later in onRequestPermissionResult
        // under PERMISSION_CODE.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            PermissionHelper.requestPermission(this, PERMISSION_CODE, Manifest.permission.READ_CONTACTS);
        } else {
            getContacts();
        }
    }

    private void getContacts() {
        // 用回调来接收值
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picking from the phone-number data type returns the URI of a single phone row, whose
        // cursor holds both the display name and the number.
        intent.setType("vnd.android.cursor.dir/phone_v2");
        cordova.startActivityForResult(this, intent, CONTACT_RETURN);
    }

    /**
     * 得到手机连接人信息
     */
    private String[] getPhoneContacts(Uri uri) {
        // Returns [name, number] from the first cursor row, or null when the query returns no
        // cursor or no rows.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = activity.getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                //取得联系人姓名
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                contact[0] = cursor.getString(nameFieldColumnIndex);
                //取得电话号码
                int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                contact[1] = cursor.getString(phoneColumn);
                cursor.close();
                return contact;
            }
        }
        return null;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        if (requestCode == PERMISSION_CODE) {
            // An empty grantResults array is treated as a denial, showing a dialog with "go to
            // settings" and "cancel" buttons.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContacts();
            } else {
                String content = "打开通讯录缺少必要的权限，请在设置－应用－顺逛微店－权限中开启读取通讯录权限。";
                DialogUtil.createMsgDialog(cordova.getActivity(), content, "去设置", null, "取消", null);
            }
        }
        // Calls super after handling its own code, so other request codes still reach the base
        // class.
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick replies; a cancelled picker sends nothing.
        if (requestCode == CONTACT_RETURN && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                Uri uri = data.getData();
                String[] contact = getPhoneContacts(uri);
                if (contact != null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("name", contact[0]);
                        json.put("number", contact[1]);
                        // Replies with the JSON as a string, while the WebView branch below passes
                        // the JSONObject itself.
                        callbackContext.success(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // A non-empty token from WebViewActivity is returned together with secritId; an empty
        // token sends no reply.
        if (requestCode == 10011 && Activity.RESULT_OK == resultCode) {
            if (!data.getStringExtra("token").equals("")) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("token", data.getStringExtra("token"));
                    json.put("secritId", data.getStringExtra("secritId"));
                    callbackContext.success(json);
                } catch (JSONException e) {

                }
            }
        }
    }
}
