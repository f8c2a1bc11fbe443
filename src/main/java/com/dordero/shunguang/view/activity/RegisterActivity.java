/*
 * Runs a phone-number registration screen. It loads an image captcha, requests a verification code
 * for the mobile number, verifies that code, registers the account, optionally uploads a cropped
 * avatar and finally logs in. Network replies come in on library callbacks or a background thread
 * and are routed into mHandler, whose message codes chain the steps: verify success starts
 * registration, registration success starts either the avatar upload or login, and upload success
 * starts login. A cookie map is filled while the captcha image loads and is sent with the code
 * request, so both requests share one server session. Avatar images come back through
 * onActivityResult, which sends them through cropping before showPhoto rescales them and stores
 * the result in pic_path.
 */
package com.dordero.shunguang.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpDataUtils;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.photo.PickPhotoUtil;
import com.dordero.shunguang.base.photo.ShowPopup;
import com.dordero.shunguang.base.util.Code;
import com.dordero.shunguang.base.util.Const;
import com.dordero.shunguang.base.util.DeviceUtils;
import com.dordero.shunguang.base.util.ImageLoaderUtils;
import com.dordero.shunguang.base.util.ImageUtils;
import com.dordero.shunguang.base.util.ShopInfo;
import com.dordero.shunguang.base.util.ToastUtils;
import com.dordero.shunguang.base.util.ValidateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.litesuits.http.HttpConfig;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Registers itself as the click listener for every interactive view in init. onClick passes each
 * click to TitleActivity.onClick first, then dispatches on the view id.
 */
public class RegisterActivity extends TitleActivity {
    /**
     * 用户名输入框
     */
    private EditText mUsernameEdt;
    /**
     * 显示密码按钮(ImageView)
     */
    private ImageButton mShowPasswordBtn;
    /**
     * 密码输入框
     */
    private EditText mPasswordEdt;
    /**
     * Input for the text shown in the captcha image on btn_val. It must hold at least 4 characters
     * before a code can be requested, and it is sent as the "captcha" query parameter of
     * httpToGetCaptcha.
     */
    private EditText mCodeEdt;
    /**
     * 获取验证码按钮(Button)
     */
    private Button mCaptchaBtn;
    /**
     * 验证码输入框
     */
    private EditText mCaptchaEdt;
    /**
     * 注册按钮(Button)
     */
    private Button mRegisterBtn;
    /**
     * "顺光智家保护用户条款"用户注册协议
     */
    private LinearLayout mRegisterUaLn;
    /**
     * 同意注册协议选择框(CheckBox)
     */
    private CheckBox mAgreeChbox;
    /**
     * Back link; it behaves exactly like onBackPressed.
     */
    private TextView mTvBack;
    /**
     * Shows the chosen avatar after showPhoto, and again after a successful upload.
     */
    private ImageView mAvatarIv;
    /**
     * Root layout that the photo popup uses as its anchor view.
     */
    private LinearLayout mRegisterll;
    /**
     * True while the password is masked. The field starts masked, and each tap on mShowPasswordBtn
     * flips this flag.
     */
    private boolean isHidden = true;
    /**
     * Each avatar tap sets a new timestamped name here. onSaveInstanceState keeps it, so the
     * camera result (request code 201) can still find the file if the activity is recreated.
     */
    private String cameraPath;// 用于保存拍照图片的uri
    /**
     * Message codes for mHandler. Codes 4 and -1 come from the background captcha-image thread,
     * code 0 comes from showPhoto, and codes 1–3 chain verify, register, upload and login.
     */
    private final int CODE_SELECT_AVATAR_FAIL = 0;
    private final int CODE_VERIFY_CAPTCHA_SUCCESS = 1;
    private final int CODE_REGISTER_SUCCESS = 2;
    private final int CODE_UPLOAD_AVATAR_SUCCESS = 3;
    private final int CODE_SHOW_CAPTCHA_IMG = 4;
    private final int CODE_SHOW_CAPTCHA_IMG_FAILED = -1;
    /**
     * Path of the avatar file to upload. If it is empty or null when registration succeeds, the
     * upload is skipped and login starts at once.
     */
    private String pic_path;
    /**
     * Shows the captcha image; tapping it loads a fresh image and fresh session cookies.
     */
    private ImageButton btn_val;
    /**
     * Session cookies. The background thread in httpToGetValCode always replaces the whole map and
     * never changes one that has been published, and main-thread readers use the reference through
     * this volatile field, so they see a complete map.
     */
    private volatile Map<String, String> cookies = new LinkedHashMap<String, String>();
    /**
     * 验证码发送计时器
     */
    public CountDownTimer timer = new CountDownTimer(60000, 1000) {
        /*重写父类方法
         * (non-Javadoc)
         * @see android.os.CountDownTimer#onTick(long)
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down: with 45,300 ms left, the label reads "45秒". The button
            // stays disabled on every tick, which blocks repeat requests for the 60-second window.
            mCaptchaBtn.setText(millisUntilFinished / 1000 + "秒"); // 设置倒计时时 按钮上显示的文本
            mCaptchaBtn.setEnabled(false);
        }

        /*重写父类方法
         * (non-Javadoc)
         * @see android.os.CountDownTimer#onFinish()
         */
        @Override
        public void onFinish() {
            // After the 60 seconds the button is enabled again and relabelled so another code can
            // be requested.
            mCaptchaBtn.setEnabled(true);
            mCaptchaBtn.setText(getString(R.string.string_re_post_captcha)); // 设置 按钮上显示的文本

        }
    };

    @Override
    protected void onDestroy() {
        // Stops the countdown so no further ticks touch mCaptchaBtn after the activity is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Built in a field initializer on the main thread, so handleMessage runs on the UI thread.
     * This lets the captcha thread and the network callbacks update views and start the next
     * request.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_SHOW_CAPTCHA_IMG:
                    byte[] data = (byte[]) msg.obj;
                    // The message body is the raw response bytes of the captcha request, decoded
                    // with the instrumented bitmap decoder.
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
                    btn_val.setImageBitmap(bitmap);
                    break;
                case CODE_SHOW_CAPTCHA_IMG_FAILED:
                    Toast.makeText(RegisterActivity.this, "读取验证码失败", Toast.LENGTH_LONG).show();
                    break;
                case CODE_SELECT_AVATAR_FAIL:
                    showToast(R.string.string_photo_get_error);
                    break;
                case CODE_VERIFY_CAPTCHA_SUCCESS:
                    // The progress dialog opened by httpToVerifyCaptcha stays visible here and is
                    // dismissed by httpToRegister's callback.
                    httpToRegister();
                    break;
                case CODE_REGISTER_SUCCESS:
                    // With no avatar the flow goes straight to login. Otherwise the avatar is
                    // uploaded first, and CODE_UPLOAD_AVATAR_SUCCESS leads to the same toast and
                    // login.
                    if (TextUtils.isEmpty(pic_path)) {
                        showToast(R.string.string_register_successfully);
                        httpToLoginLite();
                    } else {
                        httpIcon(pic_path);
                    }
                    break;
                case CODE_UPLOAD_AVATAR_SUCCESS:
                    showToast(R.string.string_register_successfully);
                    httpToLoginLite();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    /**
     * init views
     */
    private void init() {
        mRegisterll = (LinearLayout) findViewById(R.id.ln_register);
        mAvatarIv = (ImageView) findViewById(R.id.iv_avatar);
        mUsernameEdt = (EditText) findViewById(R.id.edt_username);
        mPasswordEdt = (EditText) findViewById(R.id.edt_password);
        mCodeEdt = (EditText) findViewById(R.id.edt_val);
        btn_val = (ImageButton) findViewById(R.id.btn_val);
        mCaptchaEdt = (EditText) findViewById(R.id.edt_captcha);
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mShowPasswordBtn = (ImageButton) findViewById(R.id.btn_get_password);
        mRegisterUaLn = (LinearLayout) findViewById(R.id.tv_registration_protocol);
        mCaptchaBtn = (Button) findViewById(R.id.btn_captcha);
        mRegisterBtn = (Button) findViewById(R.id.btn_register);
        mAgreeChbox = (CheckBox) findViewById(R.id.ck_agree);

        mAvatarIv.setOnClickListener(this);
        mShowPasswordBtn.setOnClickListener(this);
        mCaptchaBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mRegisterUaLn.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        btn_val.setOnClickListener(this);

        // The bitmap helper is created with disk and memory caching turned off, and its cache is
        // then closed.
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDiskCacheEnabled(false);
        bitmapUtils.configMemoryCacheEnabled(false);
        bitmapUtils.closeCache();

        // Loads the captcha image as soon as the screen opens, so session cookies exist before the
        // user can request a code.
        httpToGetValCode();
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_val:
                httpToGetValCode();
                break;
            case R.id.btn_get_password:
                if (isHidden) {
                    mShowPasswordBtn.setSelected(true);
                    //设置EditText文本为可见的
                    mPasswordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mShowPasswordBtn.setSelected(false);
                    //设置EditText文本为隐藏的
                    mPasswordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                // Redraws the field so the new transformation shows at once.
                mPasswordEdt.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = mPasswordEdt.getText();
                // Only Spannable text can carry a selection, so the cursor is moved to the end
                // only in that case.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.iv_avatar:
                // Builds the file name from today's timestamp string plus "time". showPhoto uses
                // that "time" marker to recognise camera originals and delete them after
                // rescaling.
                cameraPath = PickPhotoUtil.CAMERA_PATH + "/time" + PickPhotoUtil.getStringToday() + ".jpg";
                ShowPopup showPopup = new ShowPopup(this, mRegisterll);
                showPopup.showPhotoWindow(cameraPath);
                break;
            case R.id.tv_registration_protocol: //查看顺光智家用户注册协议
                startHWebViewActivity(HttpUrl.DORDERO_REGISTER_UA_URL);
                break;
            case R.id.btn_captcha: //获取验证码
                // Requires at least 4 characters of image captcha, so for example "12a" is
                // rejected, and then a mobile number that passes ValidateUtils. The first failing
                // check shows a toast and sends nothing.
                if (mCodeEdt.getText().length() < 4) {
                    showToast(R.string.string_val_code_not_available);
                    return;
                }
                if (!ValidateUtils.isMobile(mUsernameEdt.getText().toString())) {
                    showToast(R.string.string_mobile_is_empty);
                    return;
                }
                httpToGetCaptcha();
                break;

            case R.id.btn_register: //注册
                // Checks run in order (username, password, SMS code, agreement box), and the first
                // failure returns with a toast. The mobile format itself is checked only when a
                // code is requested.
                if (TextUtils.isEmpty(mUsernameEdt.getText().toString())) {
                    showToast(R.string.string_input_username);
                    return;
                }
                if (TextUtils.isEmpty(mPasswordEdt.getText().toString())) {
                    showToast(R.string.string_input_password);
                    return;
                }
                if (TextUtils.isEmpty(mCaptchaEdt.getText().toString())) {
                    showToast(R.string.string_captcha_not_available);
                    return;
                }
                if (!mAgreeChbox.isChecked()) {
                    showToast(R.string.string_agree_register);
                    return;
                }
                httpToVerifyCaptcha();
                break;
            case R.id.tv_back:
                // Goes back to GuideActivity and closes this screen instead of using the normal
                // back stack.
                startActivity(new Intent(this, GuideActivity.class));
                this.finish();
                break;
        }
    }

    /**
     * Joins the cookies in insertion order as name=value pairs, each followed by ';'. For example,
     * {"sid"→"x1","k"→"y"} gives "sid=x1;k=y;". Returns null when the map is empty, so callers
     * check isEmpty before adding the header.
     */
    private Header buildCookieHeader() {
        Header header = null;
        if (!cookies.isEmpty()) {
            String cookieStr = "";
            for (String name : cookies.keySet()) {
                cookieStr += name + "=" + cookies.get(name) + ";";
            }
            header = new BasicHeader("Cookie", cookieStr);
        }
        return header;
    }

    BitmapUtils bitmapUtils;

    /**
     * Each call starts a new thread that makes two blocking requests: first the registration page,
     * to collect its Set-Cookie values, then the captcha image, sent with those cookies.
     */
    public void httpToGetValCode() {
        final String urlPathContent = HttpUrl.DORDERO_VAL_FOR_REGISTER_URL;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // 先请求注册页面以取得会话cookie，再带着cookie请求验证码图片
                    Map<String, String> fresh = new LinkedHashMap<String, String>();
                    Map<String, Object> resultMap;
                    // The page is requested without headers; only the Set-Cookie headers in its
                    // response are used.
                    resultMap = HttpDataUtils.sendHttpRequest(HttpUrl.DORDERO_VAL_FOR_REGISTER_HTML_URL, null);
                    Header headerArray[] = (Header[]) resultMap.get("headers");
                    if (headerArray != null) {
                        for (Header header : headerArray) {
                            if (header.getName().equalsIgnoreCase("Set-Cookie")) {
                                String headerValue = header.getValue();
                                // Drops cookie attributes after the first ';' and splits at the
                                // first '='. For example, "sid=x1; Path=/" gives the key "sid" and
                                // the value "x1". A value with no '=' makes substring throw, which
                                // ends in the failure message below.
                                headerValue = headerValue.split(";")[0];
                                int pos = headerValue.indexOf("=");
                                fresh.put(headerValue.substring(0, pos), headerValue.substring(pos + 1));
                            }
                        }
                    }
                    // Replaces the map as a whole, so cookies from earlier loads are discarded.
                    cookies = fresh;
                    // A cookie header is sent only when the page set at least one cookie;
                    // otherwise h stays null.
                    Header h[] = null;
                    if (!cookies.isEmpty()) {
                        h = new Header[]{buildCookieHeader()};
                    }
                    resultMap = HttpDataUtils.sendHttpRequest(urlPathContent, h);
                    byte[] data = (byte[]) resultMap.get("responseData");
                    headerArray = (Header[]) resultMap.get("headers");
                    // The image counts as loaded only when both the body and the headers came
                    // back. Cookies set by the image response are merged over a copy of the page
                    // cookies before the new map is published.
                    if (data != null && headerArray != null) {
                        if (headerArray != null) {
                            fresh = new LinkedHashMap<String, String>(fresh);
                            for (Header header : headerArray) {
                                if (header.getName().equalsIgnoreCase("Set-Cookie")) {
                                    String headerValue = header.getValue();
                                    headerValue = headerValue.split(";")[0];
                                    int pos = headerValue.indexOf("=");
                                    fresh.put(headerValue.substring(0, pos), headerValue.substring(pos + 1));
                                }
                            }
                            cookies = fresh;
                        }
                        //show image
                        Message message = Message.obtain();
                        message.what = CODE_SHOW_CAPTCHA_IMG;
                        message.obj = data;
                        mHandler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = CODE_SHOW_CAPTCHA_IMG_FAILED;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = CODE_SHOW_CAPTCHA_IMG_FAILED;
                    mHandler.sendMessage(message);
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Logs in with the credentials just registered, sending them as a form POST through LiteHttp.
     * The Authorization header is "Bearer " plus the API token, plus a space and the user token
     * when one is set. For example, API token "A" and user token "U" give "Bearer A U"; with an
     * empty user token it is "Bearer A".
     */
    public void httpToLoginLite() {
        buildProgressDialog();
        //登录后台系统
        final String username = mUsernameEdt.getText().toString().trim();
        final String password = mPasswordEdt.getText().toString().trim();

        final String headUrl = HttpUrl.DORDERO_LOGIN_URL;// 登录参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("userName", username));
        params.add(new NameValuePair("password", password));

        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        String authStr = HaierApplication.getInstance().getApiToken() + (TextUtils.isEmpty(HaierApplication.getInstance().getUserToken()) ? "" : (" " + HaierApplication.getInstance().getUserToken()));
        headers.add(new com.litesuits.http.data.NameValuePair("Authorization", "Bearer " + authStr));
        HttpConfig config = new HttpConfig(this);
        config.setCommonHeaders(headers);
        LiteHttp liteHttp = LiteHttp.newApacheHttpClient(config);
        liteHttp.executeAsync(new StringRequest(headUrl).setMethod(HttpMethods.Post).setHttpBody(new UrlEncodedFormBody(params)).setHttpListener(new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                dismissProgressDialog();
                LogUtils.d("response:" + response.getResult());
                ApiResult result = JSON.parseObject(s, ApiResult.class);
                if (result.isSuccess()) {
                    // On success it stores the username, the local login time and the returned
                    // user data, and clears "tempMobile", which showNoFooterDialog may have set.
                    // It then hands off to ShopInfo.getShopInfo.
                    HaierApplication.getInstance().saveSpByKeyValue(Const.DORDERO_USERNAME, username);

                    Date date = new Date();
                    HaierApplication.getInstance().saveSpByKeyValue(Const.DORDERO_LOGINTIME, date.toLocaleString());
                    HaierApplication.getInstance().setUserInfo(result.getData());
                    HaierApplication.getInstance().saveSpByKeyValue("tempMobile", "");
                    showToast(R.string.string_login_successfully);
                    ShopInfo.getShopInfo(RegisterActivity.this, ShopInfo.FINSH_YES, null);
                } else {
                    // A rejected login only shows the server's message; the user stays on this
                    // screen.
                    showToast(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                dismissProgressDialog();
                LogUtils.e(e.getMessage());
                showToast(R.string.string_server_error);
            }
        }));

    }

    /*
    * 获取验证码
    * */
    public void httpToGetCaptcha() {
        // Offline, it shows a toast and opens no progress dialog.
        if (!DeviceUtils.isNetworkConnected(mContext)) {
            ToastUtils.show(mContext, R.string.string_network_fail);
        } else {
            buildProgressDialog();
            RequestParams params = ApiUtils.getRequestParams();
            // Sends the session cookies from httpToGetValCode with the typed image captcha, so
            // both belong to the same server session.
            if (!cookies.isEmpty()) {
                params.addHeader(buildCookieHeader());
            }
            params.addQueryStringParameter("mobileNum", mUsernameEdt.getText().toString());
            params.addQueryStringParameter("captcha", mCodeEdt.getText().toString());
            ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_CAPTCHA_FOR_REGISTER_URL, params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    LogUtils.i(responseInfo.result.toString());
                    dismissProgressDialog();
                    ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                    if (result.isSuccess()) {
                        // Starts the 60-second countdown only after the server accepts the
                        // request.
                        timer.start();
                        showToast(R.string.string_captcha_get_success);
                    } else {
                        // Every rejection loads a new captcha image, which also replaces the
                        // session cookies.
                        httpToGetValCode();
                        // Error code 1102 opens the login/password-recovery dialog; any other code
                        // shows the server's message.
                        if (result.getErrorCode().intValue() == 1102) {
                            showNoFooterDialog();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                    dismissProgressDialog();
                    showToast(R.string.string_server_error);
                }
            });
        }
    }

    /*
    * 校验验证码
    * */
    public void httpToVerifyCaptcha() {
        // Offline, it shows a toast and opens no progress dialog. This request sends no cookie
        // header.
        if (!DeviceUtils.isNetworkConnected(mContext)) {
            ToastUtils.show(mContext, R.string.string_network_fail);
        } else {
            buildProgressDialog();
            RequestParams params = ApiUtils.getRequestParams();
            params.addQueryStringParameter("mobileNum", mUsernameEdt.getText().toString());
            params.addQueryStringParameter("captcha", mCaptchaEdt.getText().toString());
            ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_CAPTCHA_VERIFY_URL, params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    LogUtils.i(responseInfo.result.toString());
                    ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                    // On success the dialog stays open and the handler moves on to httpToRegister;
                    // only rejections and failures dismiss it here.
                    if (result.isSuccess()) {
                        mHandler.sendEmptyMessage(CODE_VERIFY_CAPTCHA_SUCCESS);
                    } else {
                        dismissProgressDialog();
                        showToast(result.getMessage());
                    }
                }

                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                    dismissProgressDialog();
                    showToast(R.string.string_server_error);
                }
            });
        }
    }

    /**
     * 用户注册
     */
    public void httpToRegister() {
        // Posts the mobile number, password and SMS code as body fields. It has no network check
        // of its own and is reached only after a successful verify.
        RequestParams params = ApiUtils.getRequestParams();
        params.addBodyParameter("mobileNum", mUsernameEdt.getText().toString());
        params.addBodyParameter("password", mPasswordEdt.getText().toString());
        params.addBodyParameter("captcha", mCaptchaEdt.getText().toString());
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_REGISTER_URL, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.i(responseInfo.result.toString());
                dismissProgressDialog();
                ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                // Success needs a non-empty data field as well as the success flag; otherwise the
                // error branch runs, where code 1102 opens the dialog.
                if (result.isSuccess() && !TextUtils.isEmpty(result.getData())) {
                    mHandler.sendEmptyMessage(CODE_REGISTER_SUCCESS);
                } else {
                    if (result.getErrorCode().intValue() == 1102) {
                        showNoFooterDialog();
                    } else {
                        showToast(result.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                dismissProgressDialog();
                showToast(R.string.string_server_error);
            }
        });
    }


    /**
     * 上传头像
     *
     * @param pic_path
     */
    public void httpIcon(final String pic_path) {
        // Errors while opening or closing the progress dialog are only logged, so they never stop
        // the upload or its callback.
        try {
            buildProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("file:" + pic_path);
        RequestParams params = ApiUtils.getRequestParams();
        params.addBodyParameter("userName", mUsernameEdt.getText().toString());
        // The avatar is sent as a file field named imageFile with the image/jpeg content type,
        // next to the username.
        params.addBodyParameter("imageFile", new File(pic_path), "image/jpeg");
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_APP_USER_ICON, params,
                new RequestCallBack<Object>() {

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LogUtils.i(responseInfo.result.toString());
                        ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                        // On success the returned user data is stored, the local file is shown as
                        // the avatar, and login follows through the handler. On rejection only a
                        // toast appears and login is not attempted.
                        if (result.isSuccess()) {
                            HaierApplication.getInstance().setUserInfo(result.getData());
                            ImageLoader.getInstance().displayImage("file://" + pic_path, mAvatarIv, ImageLoaderUtils.getAvatarOption());
                            mHandler.sendEmptyMessage(CODE_UPLOAD_AVATAR_SUCCESS);
                        } else {
                            showToast(result.getMessage());
                        }
                        try {
                            dismissProgressDialog();
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage());
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                        // A failed upload does not log in; the user sees a server error toast.
                        LogUtils.e(e.getMessage());
                        try {
                            dismissProgressDialog();
                        } catch (Exception e2) {
                            LogUtils.e(e.getMessage());
                            e2.printStackTrace();
                        }
                        showToast(R.string.string_server_error);
                    }
                });

    }

    /**
     * Decodes the file at pic_path through PickPhotoUtil with 400×400 bounds and deletes the
     * source if its path contains "time". It saves the bitmap under a new timestamp name and
     * points pic_path and mAvatarIv at the saved copy. Any exception posts
     * CODE_SELECT_AVATAR_FAIL.
     */
    private void showPhoto() {
        Bitmap btp = null;
        try {
            String uploadTime = PickPhotoUtil.getStringToday();
            btp = PickPhotoUtil.getBitmapFromFile(pic_path,
                    400, 400);
            if (pic_path.contains("time"))
                PickPhotoUtil.deleteFile(new File(pic_path));
            pic_path = PickPhotoUtil.saveBmpToSd(btp, uploadTime);
            ImageLoader.getInstance().displayImage("file://" + pic_path, mAvatarIv, ImageLoaderUtils.getAvatarOption());
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(CODE_SELECT_AVATAR_FAIL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 裁剪图片方式实现
         */
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Code.CODE_REQUEST_IMAGE:
                    // existing image was selected from sd card
                    ArrayList<String> select = data.getStringArrayListExtra("select_result");
                    String path = select.get(0);
                    ImageUtils.cropImageUri(path, this);
                    break;
                case Code.CODE_CROP_IMAGE:
                    // cropped image
                    ImageUtils.setPicToView(data);
                    pic_path = PickPhotoUtil.CAMERA_PATH + "/head.jpg";
                    showPhoto();
                    break;
                case 201:
                    // photo taken with the camera
                    pic_path = cameraPath;
                    ImageUtils.cropImageUri(pic_path, this);
                    break;
            }
        }
    }

    /*
	 * 保存拍照路径，防止拍照期间 Activity 被系统回收后丢失
	 */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("IntTest", 1);
        // Stored under "StrTest"; onRestoreInstanceState must read the same key to get the camera
        // path back.
        outState.putString("StrTest", cameraPath);
        super.onSaveInstanceState(outState);
        Log.e("tag", "onSaveInstanceState");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.getInt("IntTest");
        // Restores the camera target so the camera result (request code 201) still points at the
        // file the camera wrote.
        cameraPath = savedInstanceState.getString("StrTest");
    }


    /**
     * Shows a bottom list that cannot be cancelled, with login, password recovery and cancel. The
     * first two store the typed mobile number under "tempMobile"; login then closes this screen,
     * and recovery opens FindPasswordActivity and leaves the dialog open. Cancel clears
     * "tempMobile" and dismisses the dialog.
     */
    private void showNoFooterDialog() {
        DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setHeader(R.layout.dialog_register_tip_header)
                .setCancelable(false)
                .setGravity(Gravity.BOTTOM)
                .setAdapter(new ArrayAdapter<>(this, R.layout.dialog_register_tip_item, R.id.tv_text,
                        new String[]{"立即登录", "找回密码", "取消"}))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialogPlus, Object o, View view, int i) {
                        switch (i) {
                            case 0:
                                HaierApplication.getInstance().saveSpByKeyValue("tempMobile", mUsernameEdt.getText().toString());
                                RegisterActivity.this.finish();
                                break;
                            case 1:
                                HaierApplication.getInstance().saveSpByKeyValue("tempMobile", mUsernameEdt.getText().toString());
                                startActivity(new Intent(RegisterActivity.this.mContext, FindPasswordActivity.class));
                                break;
                            case 2:
                                HaierApplication.getInstance().saveSpByKeyValue("tempMobile", "");
                                dialogPlus.dismiss();
                                break;
                        }
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back always returns to GuideActivity and finishes this screen, as the back link does.
        startActivity(new Intent(this, GuideActivity.class));
        this.finish();
    }

}
