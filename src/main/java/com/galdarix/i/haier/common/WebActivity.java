/*
 * Hosts a WebView page built from session values in the launching Intent, and registers the
 * activity itself as a script bridge. Through that bridge the page can ask for a photo, a QR scan,
 * voice dictation, the current location, the network state, a phone dial or closing the screen.
 * Each bridge method stores the page's callback name and then answers at once, or after a
 * permission grant or an activity result. The answer is a javascript: URL that calls the stored
 * name with JSON-quoted arguments. Bridge calls arrive on a WebView background thread, so work is
 * posted through runOnUiThread or kedaHandler, whose message codes 17 to 20 choose dictation,
 * address, network state or dialing.
 */
package com.galdarix.i.haier.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.growingio.android.sdk.agent.VdsAgent;
import com.galdarix.i.haier.R;
import com.galdarix.i.haier.config.AppConfig;
import com.galdarix.i.haier.speech.util.JsonParser;
import com.galdarix.i.haier.utils.FileUtils;
import com.galdarix.i.haier.utils.HaierUtils;
import com.galdarix.i.haier.utils.L;
import com.galdarix.i.haier.utils.NetUtils;
import com.galdarix.i.haier.utils.PictureUtils;
import com.galdarix.i.haier.view.PicDialogFragment;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class WebActivity extends FragmentActivity {
    private WebView mWebView;
    private String appName;
    /**
     * Shared result slot: it holds the camera image's base64 text in one branch of
     * onActivityResult and the scanned QR text in another.
     */
    private String bitmaptoString;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; they are separate
     * from the permission codes further down, which doNext matches.
     */
    public static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static int ALBUM_IMAGE_ACTIVITY_REQUEST_CODE = 101;
    public static int QR_ACTIVITY_REQUEST_CODE = 102;
    // 用于返回调用手机相機時照片的绝对路径
    public static String picFileFullName;
    /**
     * name and type hold the pieces of an image path split on "/" and on "."; only their last
     * elements are used, as the file name and the extension.
     */
    private String[] name;
    private String[] type;
    private ProgressDialog progressDialog;
    /**
     * Names of page-side functions, each supplied by a bridge call and later used as the function
     * called in a javascript: URL; each stays null until the page calls the matching bridge
     * method.
     */
    public String jsAddress, jsFunctionPic, jsQRcode, jsFunctionRecord, jsClose,
            jsNet;

    /**
     * Path under external storage where a copy of the camera image's base64 text is written.
     */
    private String base64 = Environment.getExternalStorageDirectory()
            + "/base64.txt";
    private String mType;
    /**
     * Permission request codes; doNext uses them to decide which action to resume once the user
     * answers the permission prompt.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 231;
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 232;
    public static final int QR_CAMERA_PERMISSIN = 200;
    public static final int RECORD_PERMISSION = 206;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Kept current by MyLocationListener; getAddress treats an empty value, or one containing
     * "null", as not yet located.
     */
    public String address = "";
    /**
     * Builder for the no-network dialog; it is configured once in setWebView and shown from
     * several places whenever connectivity is missing.
     */
    private AlertDialog.Builder ab;
    private String coSessionId;
    private String sdToken;
    private String getUrl;
    private String username;
    private String signature;
    /**
     * Last URL passed to onPageStarted; the back key and the Retry button both read it.
     */
    private String newUrl;
    /**
     * Toggles across back presses while offline: the first press calls the page's noNetwork
     * function, the next one closes the activity.
     */
    private boolean isShow = false;
    private String phoneNumber;
    private boolean isOfficial;
    /**
     * Bottom of the WebView recorded when a page finishes; isKeyboardShown compares later heights
     * against it.
     */
    public static int oriHeight;
    public String netState;
    private String entryPoint;

    InputMethodManager imm;

    /**
     * Passed as both the width and the height bound to HaierUtils.ShrinkBitmap for camera and
     * album images.
     */
    private final int IMAGE_MAX_SIZE = 1024;
    /**
     * Temporary copy of an album pick; set in onCreate to the app image folder when external
     * storage is mounted, otherwise to the internal files directory.
     */
    private File mFileTemp;
    private int newBottom;
    private Application application;
    /**
     * One shared Message field reused by every bridge method that posts to kedaHandler.
     */
    private Message msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras are read before super.onCreate. A missing string extra is null, and string
        // concatenation writes it as the text "null" (for example "phoneNumber=null"); entryPoint
        // alone defaults to "", giving an empty "&entryPoint=" value.
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        sdToken = getIntent().getStringExtra("sdToken");
        coSessionId = getIntent().getStringExtra("coSessionId");
        appName = getIntent().getStringExtra("appName");
        username = getIntent().getStringExtra("username");
        signature = getIntent().getStringExtra("signature");
        isOfficial = getIntent().getBooleanExtra("isOfficial", false);
        String extraEntryPoint = getIntent().getStringExtra("entryPoint");
        if (TextUtils.isEmpty(extraEntryPoint)) {
            entryPoint = "";
        } else {
            entryPoint = extraEntryPoint;
        }
        if (isOfficial) {
            getUrl = "http://emc-web.example:9000/?phoneNumber=" + phoneNumber
                    + "&coSessionId=" + coSessionId + "&sdToken="
                    + sdToken + "&signature=" + signature + "&username=" + username
                    + "&appName=" + appName + "&entryPoint=" + entryPoint;

        } else {
            getUrl = "http://emc-web.example:9000/?phoneNumber=" + phoneNumber
                    + "&coSessionId=" + coSessionId + "&sdToken="
                    + sdToken + "&signature=" + signature + "&username=" + username
                    + "&appName=" + appName + "&entryPoint=" + entryPoint;

        }

        HaierUtils.createAppFolder();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_detail);

        // ADJUST_RESIZE shrinks the window's content when the soft keyboard opens, so the
        // WebView's height changes with the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(AppConfig.COMPLETE_IMAGE_FOLDER_PATH, "temp_image.png");
        } else {
            mFileTemp = new File(getFilesDir(), "temp_image.png");
        }

        // The preferences object goes into a static field of the utility class, where other code
        // reads it.
        HaierUtils.haierSharedPreference = getSharedPreferences(AppConfig.PREFERENCE_NAME, Activity.MODE_PRIVATE);

        // The client is built on the application context and started here; with the scan span set
        // in initLocation it keeps delivering fixes to myListener, which refreshes address.
        mLocationClient = new LocationClient(getApplicationContext());
        initLocation();
        mLocationClient.registerLocationListener(myListener);

        mLocationClient.start();
        // initView must run before setWebView, because setWebView uses mWebView and the Toast that
        // initView creates.
        initView(); //初始化控件
        setWebView(); //加载网页
        //语音
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mIatDialog = new RecognizerDialog(this, mInitListener);
        mSharedPreferences = getSharedPreferences("com.iflytek.setting",
                Activity.MODE_PRIVATE);

    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认国测局经度纬度坐标系
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认true，杀死进程是否停止定位，也就是定位sdk是否依赖于本进程
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        // Asks for a repeating fix every 3000 ms rather than a single one, which keeps address
        // fresh between getAddress calls.
        option.setScanSpan(3000);
        mLocationClient.setLocOption(option);

    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webview);
        mSharedPreferences = getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);
        // A single Toast is created once and reused by showTip, so a new tip replaces the text on
        // screen instead of queueing another toast.
        mToast = Toast.makeText(WebActivity.this, "", Toast.LENGTH_SHORT);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    // 配置WebView并加载网页
    private void setWebView() {
        mWebView.requestFocus();
        // 物理返回键
        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only a back-key press that goes down while the WebView has history is handled
                // here; every other event returns false and falls through to the activity's own
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()
                        && event.getAction() == KeyEvent.ACTION_DOWN) {

                    // Offline path: the first press sets isShow and calls the page's noNetwork
                    // function; the second press clears isShow and finishes. Returning false lets
                    // the event continue.
                    if (!NetUtils.isConnected(WebActivity.this)) {
                        L.e("没网络le");
                        if (isShow) {
                            isShow = false;
                            finish();
                            return false;
                        } else {
                            isShow = true;
                            mWebView.loadUrl("javascript:"
                                    + "noNetwork('')");
                        }
                    } else {
                        // 判断键盘是否弹出
                        if (isKeyboardShown(mWebView)) {
                            getWindow()
                                    .setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            L.e("软键盘弹出");
                        } else {
                            // A current URL containing "home" closes the activity instead of
                            // stepping back; for example, a URL ending in "#/home" finishes, while
                            // "#/detail" calls goBack.
                            if (newUrl.contains("home")) {
                                finish();
                            } else {
                                mWebView.goBack();
                            }
                            getWindow()
                                    .setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                            L.e("软键盘未为弹出");

                        }
                    }
                    L.e("可返回");
                    return true;

                } else {
                    L.e("关闭");
                }
                return false;

            }
        });

        // 大量缓存
        String cacheDirPath = getCacheDir().getAbsolutePath()
                + "/webViewCache ";
        WebSettings webSettings = mWebView.getSettings();
        //声明WebSettings子类
        //如果访问的页面中有Javascript，则WebView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);

        mWebView.setScrollContainer(true);

        // 滚动条
        mWebView.setScrollbarFadingEnabled(false);
        // 滚动条样式
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // 缩放
        mWebView.getSettings().setSupportZoom(false);
        // 水平隐藏滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(false);
        // 自适应屏幕
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // 透明度
        mWebView.setBackgroundColor(Color.parseColor("#00000000"));
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // 交互
        mWebView.addJavascriptInterface(WebActivity.this, "haier");
        //表现
        VdsAgent.setWebChromeClient(mWebView, new MyWebChromeClient());
        //监听webview的url
        mWebView.setWebViewClient(new MyWebViewClient());

        // 启用数据库
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(cacheDirPath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(cacheDirPath);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 自定义加载状态
        progressDialog = new ProgressDialog(WebActivity.this);
        progressDialog.setMessage("加载中 ...");
        progressDialog.setButton("返回", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        progressDialog.setCancelable(false);
        ab = new AlertDialog.Builder(WebActivity.this);
        ab.setTitle("网络连接问题");
        ab.setMessage("请检查您的网络连接");
        // Back finishes the activity. Retry checks the network again: it shows the dialog again
        // while still offline, otherwise it shows the progress dialog and reloads.
        ab.setPositiveButton("返回", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        })
                .setNegativeButton("重试", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!NetUtils.isConnected(WebActivity.this)) {
                            ab.show();
                        } else {
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                            // When no page has started yet, newUrl is empty, so the start URL is
                            // loaded instead of the last one.
                            if (TextUtils.isEmpty(newUrl)) {
                                L.e("跳转" + newUrl);
                                mWebView.loadUrl(getUrl);
                            } else {
                                mWebView.loadUrl(newUrl);
                            }
                        }
                    }
                }).setCancelable(false).create();

        // 判断网络
        if (!NetUtils.isConnected(WebActivity.this)) {
            ab.show();
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            mWebView.loadUrl(getUrl);
        }
    }

    //判断软键盘是否弹出
    private boolean isKeyboardShown(View rootView) {
        newBottom = oriHeight;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootView.getHeight() != 0) {
                    newBottom = rootView.getHeight();
                } else {
                    newBottom = oriHeight;
                }
                L.e("改变底高" + rootView.getHeight());
            }
        });
        L.e(newBottom + "底高" + oriHeight);
        return oriHeight > newBottom;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are handed to doNext, which resumes whatever action triggered the
        // request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        // Granted means the array is non-empty and every entry is granted. An empty array, which
        // the platform returns when the prompt is interrupted, counts as denied. For example,
        // [granted, denied] for camera and storage gives false and shows a toast.
        boolean granted = grantResults.length > 0;
        for (int p : grantResults) {
            if (p != PackageManager.PERMISSION_GRANTED) {
                L.e("循环判断" + p);
                granted = false;
            }
        }
        L.e("盘吨" + granted);

        // The request code maps the answer back to its action: 231 starts the camera, 232 the
        // album, 200 the QR scanner and 206 dictation; any other code is ignored.
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (granted) {
                    //获得相机与存储权限后打开相机
                    L.e("打开相机");
                    callCamera();
                } else {
                    Toast.makeText(this, "需要相机与储存权限", Toast.LENGTH_LONG).show();
                }
                break;

            case STORAGE_PERMISSION_REQUEST_CODE:
                if (granted) {
                    //获得存储权限后打开相册
                    L.e("打开相册");
                    callAlbum();
                } else {
                    Toast.makeText(this, "需要访问储存空间权限", Toast.LENGTH_LONG).show();
                }
                break;

            case QR_CAMERA_PERMISSIN:
                L.e("二维码");
                if (granted) {
                    //获得相机权限后打开二维码
                    toQR();
                } else {
                    Toast.makeText(this, "需要相机权限", Toast.LENGTH_LONG).show();
                }
                break;

            case RECORD_PERMISSION:
                L.e("录音");
                if (granted) {
                    //获得录音权限后录音
                    toRecord();
                }else {
                    Toast.makeText(this, "需要录音权限", Toast.LENGTH_LONG).show();
                }
                break;
            default:

                break;
        }
    }

//JavaScript交互

    @JavascriptInterface
    public void getPic(String name) {
        jsFunctionPic = name;
        // 弹出上传照片提示框
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                L.e("没权限AA" + ContextCompat.checkSelfPermission(WebActivity.this, Manifest.permission.CAMERA));
                PicDialogFragment pDialogFragment = new PicDialogFragment();
                pDialogFragment.show(getSupportFragmentManager(), null);
                pDialogFragment.setMyClickListener(new PicDialogFragment.MyClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        switch (which) {
                            case 1:
                                // The "camera" tag with a third argument makes isPermission check
                                // and request both permissions together.
                                if (isPermission(Manifest.permission.CAMERA, "camera", Manifest.permission.READ_EXTERNAL_STORAGE)){
                                    callCamera();
                                }
                                break;
                            case 2:
                                if (isPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "storage")) {
                                    callAlbum();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });
            }

        });
    }


    @JavascriptInterface
    public void getQRcode(String callback) {
        jsQRcode = callback;

        if (isPermission(Manifest.permission.CAMERA, "QR_CAMERA")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toQR();
                }
            });
        }
    }

    /**
     * The scanner is found by a custom action string rather than a class; its result comes back
     * with QR_ACTIVITY_REQUEST_CODE and the text in the "QRString" extra.
     */
    public void toQR() {
        Intent i = new Intent();
        i.setAction("com.test.activity.CALL_sc");
        startActivityForResult(i, QR_ACTIVITY_REQUEST_CODE);
    }

    @JavascriptInterface
    public void getRecorde(String callback) {
        jsFunctionRecord = callback;
        //录音权限
        if (isPermission(Manifest.permission.RECORD_AUDIO, "RECORD_AUDIO")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toRecord();
                }
            });
        }
    }

    //录音
    private void toRecord() {
        //科大讯飞
        L.e("科大讯飞");
        // Dictation setup goes through kedaHandler as message 17, so it runs on the handler's
        // thread rather than the bridge thread.
        msg = kedaHandler.obtainMessage();
        msg.what = 17;
        kedaHandler.sendMessage(msg);
    }

    //定位
    @JavascriptInterface
    public void getAddress(String webAddress) {
        // When no usable address is stored yet, this call stores the placeholder text, sends it to
        // the page and asks for a fresh fix. The real address reaches the page only on a later
        // call, after MyLocationListener has replaced the placeholder.
        jsAddress = webAddress;

        if (TextUtils.isEmpty(address) || address.contains("null")) {
            address = "暂时获取不到您的位置";
            mLocationClient.requestLocation();

        }
        L.e("赋值弟子" + address);
        msg = kedaHandler.obtainMessage();
        msg.what = 18;
        msg.obj = address;
        kedaHandler.sendMessage(msg);
    }

    //判断是否有网络
    @JavascriptInterface
    public void getNetState(String webNet) {
        // The state is worked out at once on the bridge thread; only the delivery to the page goes
        // through message 19.
        if (NetUtils.isConnected(this)) {
            netState = "connect";
        } else {
            netState = "not_connect";
        }
        jsNet = webNet;
        msg = kedaHandler.obtainMessage();
        msg.what = 19;
        msg.obj = netState;
        kedaHandler.sendMessage(msg);

    }

    //打电话
    @JavascriptInterface
    public void getPhoneNumber(String number) {
        // Message 20 opens the dialer with the number filled in; ACTION_DIAL lets the user place
        // the call, so no call permission is needed.
        msg = kedaHandler.obtainMessage();
        msg.what = 20;
        msg.obj = number;
        kedaHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void getCloseAll(){
        finish();
    }

    //判断权限，未授权时按第二个参数申请对应权限
    private boolean isPermission(String...parameter) {
        boolean isGRANTED = true;
        if (parameter.length > 2) {
            if (ContextCompat.checkSelfPermission(this, parameter[0]) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, parameter[2]) != PackageManager.PERMISSION_GRANTED) {
                isGRANTED = false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, parameter[0]) != PackageManager.PERMISSION_GRANTED) {
                isGRANTED = false;
            }
        }
        if (!isGRANTED) {
            L.e("没权限BB");
            if (parameter.length > 1) {
                if (parameter[1].equals("camera")) {
                    // The three conditions are mutually exclusive, so at most one request goes
                    // out, and it names only the missing permissions. For example, camera denied
                    // and storage granted requests the camera alone.
                    if (ContextCompat.checkSelfPermission(WebActivity.this, parameter[0]) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(WebActivity.this, parameter[2]) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WebActivity.this, new String[]{parameter[0], parameter[2]}, CAMERA_PERMISSION_REQUEST_CODE);
                    }
                    if (ContextCompat.checkSelfPermission(WebActivity.this, parameter[0]) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(WebActivity.this, parameter[2]) == PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WebActivity.this, new String[]{parameter[0]}, CAMERA_PERMISSION_REQUEST_CODE);
                    }
                    if (ContextCompat.checkSelfPermission(WebActivity.this, parameter[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(WebActivity.this, parameter[2]) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WebActivity.this, new String[]{parameter[2]}, CAMERA_PERMISSION_REQUEST_CODE);
                    }

                } else if (parameter[1].equals("storage")) {
                    ActivityCompat.requestPermissions(WebActivity.this, new String[]{parameter[0]}, STORAGE_PERMISSION_REQUEST_CODE);
                } else if (parameter[1].equals("QR_CAMERA")) {
                    ActivityCompat.requestPermissions(WebActivity.this, new String[]{parameter[0]}, QR_CAMERA_PERMISSIN);
                } else if (parameter[1].equals("RECORD_AUDIO")) {
                    ActivityCompat.requestPermissions(WebActivity.this, new String[]{parameter[0]}, RECORD_PERMISSION);
                }
            }
        }
        return isGRANTED;
    }

    // 语音听写UI
    private RecognizerDialog mIatDialog;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    // 语音听写对象
    private SpeechRecognizer mIat;
    // 函数调用返回值
    int ret = 0;
    // 引擎类型
    private String mEngineType = SpeechConstant.TYPE_CLOUD;


    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d("语音", "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {

                showTip("初始化失败，错误码：" + code);

            }
        }
    };

    /**
     * 听写监听器。
     */
    RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onError(SpeechError error) {

        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {

        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int eventType, int param1, int param2, Bundle extras) {

        }

    };


    /**
     * Each partial or final result goes to printResult. On error, a failure to start recording is
     * shown as a hint to enable the permission in settings; any other error shows its own
     * description.
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {


        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results);
            if (isLast) {
                L.e("停歇结果" + results);
            }
            L.e("停歇结果ABB" + results);
        }

        @Override
        public void onError(SpeechError error) {
            L.e("没录音权限！！");
            if (error.getPlainDescription(false).contains("启动录音失败")) {
                showTip("请前往设置界面开启录音权限");
            } else {
                showTip(error.getPlainDescription(false));
            }
        }
    };

    private void printResult(RecognizerResult results) {
        // The text is parsed first; then sn is read. If the JSON fails to parse, sn stays null,
        // and a HashMap accepts a null key. A missing field makes optString return "".
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        // Text is forwarded only when the joined pieces are non-empty, contain no "null" and end
        // with a punctuation character, which is then stripped. For example, pieces "今天" and "天气。"
        // join to "今天天气。", and "今天天气" is sent.
        if (!TextUtils.isEmpty(resultBuffer.toString()) && !resultBuffer.toString().contains("null")) {

            String result = resultBuffer.toString();

            try {
                if (isChinesePunctuation(result.charAt(result.length() - 1))) {
                    L.e("有效结果");
                    result = resultBuffer.toString().substring(0, result.length() - 1);
                    mWebView.loadUrl("javascript:" + jsFunctionRecord
                            + "(" + JSONObject.quote(result) + ")");
                }
            } catch (Exception e) {
                mWebView.loadUrl("javascript:" + jsFunctionRecord + "('没听清楚，请再试一次')");

            }

        }

    }

    //判断如果是中文的符号就返回true
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isChinesePunctuation(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                || ub == Character.UnicodeBlock.VERTICAL_FORMS) {
            return true;
        }
        return false;
    }

    private Toast mToast;

    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    private SharedPreferences mSharedPreferences;

    /**
     * Created on the main thread while the activity is built, so its messages run on the UI
     * thread, where WebView and dialog calls must happen.
     */
    Handler kedaHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Clears earlier pieces and applies the settings. The preference (default true)
                // chooses between the recognizer dialog, whose results go to printResult, and
                // listening without a dialog.
                case 17:
                    mIatResults.clear();
                    setParam();
                    boolean isshowDialog = mSharedPreferences.getBoolean(
                            getString(R.string.pref_key_iat_show), true);
                    if (isshowDialog) {
                        L.e("显示听写对话框");
                        mIatDialog.setListener(recognizerDialogListener);
                        mIatDialog.show();
                        showTip(getString(R.string.text_begin));
                    } else {
                        // 不显示听写对话框
                        ret = mIat.startListening(mRecognizerListener);
                        if (ret != ErrorCode.SUCCESS) {
                            showTip("听写失败,错误码：" + ret);
                        } else {
                            showTip(getString(R.string.text_begin));
                        }
                    }
                    break;
                case 18:

                    // msg.obj is always one of the Strings set by the bridge methods; it is quoted
                    // so that it reaches the page as a single string argument.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        L.e(msg.obj.toString());
                        mWebView.loadUrl("javascript:" + jsAddress + "(" + JSONObject.quote(msg.obj.toString()) + ")");

                    }
                    break;
                case 19:
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        mWebView.loadUrl("javascript:" + jsNet + "(" + JSONObject.quote(msg.obj.toString()) + ")");

                    }
                    break;
                case 20:
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + msg.obj.toString());
                        intent.setData(data);
                        startActivity(intent);

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Settings are cleared first so that values from an earlier session don't carry over; each
     * value is then read from preferences with a default.
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);

        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // The default "mandarin" sets Chinese with a mandarin accent; "en_us" sets English and no
        // accent.
        String lag = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, lag);
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString(
                "iat_vadbos_preference", "3000"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString(
                "iat_vadeos_preference", "1000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString(
                "iat_punc_preference", "1"));

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment
                .getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");

        // 设置听写结果是否结果动态修正,为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
        mIat.setParameter(SpeechConstant.ASR_DWA, mSharedPreferences.getString(
                "iat_dwa_preference", "1"));
    }


    /**
     * Each progress step sets the title and the window progress; the blocking dialog is closed
     * once loading passes 90 percent.
     */
    public class MyWebChromeClient extends WebChromeClient {
        //导航栏

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            WebActivity.this.setTitle("Loading...");
            WebActivity.this.setProgress(newProgress);
            // 加载接近完成时关闭加载框
            if (newProgress >= 90 && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.e(url);
            // 只在本站内打开，别的网址交给浏览器，不带haier接口
            Uri uri = Uri.parse(url);
            // The authority (host and port) of the target is compared with the start URL's.
            // Another host is handed to an external viewer, and returning true keeps the WebView
            // from loading it; a missing viewer is ignored. The same authority falls through to
            // the default handling, which loads it in the WebView.
            if (!TextUtils.equals(uri.getAuthority(), Uri.parse(getUrl).getAuthority())) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            L.e("加载往空白");
            super.onReceivedError(view, request, error);
        }

        // 记录当前url，无网络时提示
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            L.e("拦截的" + url);
            // Saving the URL here lets the back key test for "home" and lets Retry reload the
            // current page.
            newUrl = url;
            if (!NetUtils.isConnected(WebActivity.this)) {
                ab.show();
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Rect r1 = new Rect();
            mWebView.getWindowVisibleDisplayFrame(r1);
            // The WebView bottom at page finish becomes the reference height for isKeyboardShown.
            oriHeight = mWebView.getBottom();

        }
    }


    // 拍照回调接口，得到拍照圖片，利用base64上传，將圖片展示在界面上
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera, album or scanner gives the page no
        // callback.
        if (resultCode == RESULT_OK) {

            if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                // 显示到web，图片名称和base64上传的字符串

                // 压缩图片
                final Bitmap bmp = HaierUtils.ShrinkBitmap(picFileFullName, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE);

                bitmaptoString = PictureUtils.bitmapToString(bmp);
                name = picFileFullName.split("/");
                type = picFileFullName.split("\\.");
                mType = "image/" + type[type.length - 1];
                if (bitmaptoString != null) {
                    L.e("图片base64" + bitmaptoString);
                    mWebView.loadUrl("javascript:" + jsFunctionPic + "(" + JSONObject.quote(bitmaptoString)
                            + "," + JSONObject.quote(name[name.length - 1]) + "," + JSONObject.quote(mType) + ")");
                } else {
                    Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                }
                // A copy of the string goes to the base64 file path after the page has been
                // called.
                FileUtils.writeFile(base64, bitmaptoString,
                        false);

            } else if (requestCode == ALBUM_IMAGE_ACTIVITY_REQUEST_CODE) { // 相冊回调
                // 获得原图，创建一个临時文件，目的是为了压縮圖片
                try {
                    // The picked content is copied into mFileTemp first, so that shrinking can
                    // work from a file path; any failure is only logged and the page gets no
                    // callback.
                    InputStream inputStream = getContentResolver()
                            .openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(
                            mFileTemp);
                    HaierUtils.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    //开启处理图片线程
                    new ImageProcessTask().execute(null, null, null);

                } catch (Exception e) {
                    Log.e("onActivityResult",
                            "Error while creating temp file", e);
                }

            } else if (requestCode == QR_ACTIVITY_REQUEST_CODE) {
                // The scanner's text is passed through JSONObject.quote, so the page receives it
                // as one string literal.
                bitmaptoString = data.getStringExtra("QRString");
                if (bitmaptoString != null) {

                    // 扫码内容转义为JS字符串，避免注入
                    mWebView.loadUrl("javascript:" + jsQRcode + "("
                            + JSONObject.quote(bitmaptoString) + ")");
                } else {
                    Toast.makeText(this, "二维码未识别", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * doInBackground shrinks and encodes mFileTemp on a worker thread; onPostExecute runs on the
     * UI thread, where the WebView may be called. The String parameters are not used.
     */
    private class ImageProcessTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            Bitmap bitmap = HaierUtils.ShrinkBitmap(mFileTemp.getPath(), IMAGE_MAX_SIZE, IMAGE_MAX_SIZE);
            return HaierUtils.getBase64String(bitmap);
        }

        @Override
        protected void onPostExecute(String imgBase64) {
            super.onPostExecute(imgBase64);
            System.out.println("Mager: Go back and send image");
            handleProcessedImage(imgBase64);
        }
    }

    /**
     * The name and type come from mFileTemp, so an album pick is always reported as
     * "temp_image.png" and "image/png", whatever format the original had.
     */
    public void handleProcessedImage(final String imgBase64) {
        // 显示到web，图片名称和base64上传的字符串
        name = mFileTemp.getPath().split("/");
        type = mFileTemp.getPath().split("\\.");
        mType = "image/" + type[type.length - 1];
        L.e("图片名称" + name[name.length - 1] + type + mType);
        if (!TextUtils.isEmpty(imgBase64)) {
            L.e("图片base64" + imgBase64);
            mWebView.loadUrl("javascript:" + jsFunctionPic + "(" + JSONObject.quote(imgBase64)
                    + "," + JSONObject.quote(name[name.length - 1]) + "," + JSONObject.quote(mType) + ")");
        } else {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
        }

    }


    // 拍照方法（调用系统）
    public void callCamera() {
        // 判斷sd卡是否存在
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // 保存圖片的目标
            if (!outDir.exists()) {
                outDir.mkdirs();// 如果不存在则创建
            }

            // The file is named after the current time in milliseconds, which gives each capture a
            // separate file.
            File outFile = new File(outDir, System
                    .currentTimeMillis() + ".jpg");
            picFileFullName = outFile.getAbsolutePath();

            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
            // 0:图像质量最低但文件最小 1:图像质量最高但文件最大
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent,
                    CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            System.out.println("请确认已经插入SD卡");
        }
    }

    // 相冊方法
    public void callAlbum() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.putExtra("return-data", true);
        startActivityForResult(photoPickerIntent,
                ALBUM_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Initialized while the activity is constructed, pointing at the public Pictures directory;
     * callCamera creates it when it is absent.
     */
    private File outDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);


    /*
   百度地图回调
    */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            String province = location.getProvince();
            String city = location.getCity();
            // 定位失败时省市为空，保留原地址
            if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
                return;
            }
            province = province.substring(0, province.length() - 1) + " ";
            city = city.substring(0, city.length() - 1) + " ";
            address = province + city + location.getDistrict();
            L.e("定位" + location.getProvince() + location.getCity() + location.getDistrict());
        }
    }

    @Override
    protected void onDestroy() {
        // Location updates stop first, so that no listener runs after teardown. The WebView is
        // then blanked, stopped, detached from its clients and destroyed before super.onDestroy.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        mWebView.loadUrl("about:blank");
        mWebView.stopLoading();
        VdsAgent.setWebChromeClient(mWebView, null);
        mWebView.setWebViewClient(null);
        mWebView.destroy();
        super.onDestroy();
    }

}
