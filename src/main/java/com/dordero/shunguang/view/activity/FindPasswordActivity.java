/*
 * Resets a forgotten password in three server steps, guarded by an image code and an SMS code. On
 * open, and whenever the image is tapped, httpToGetValCode fetches a page on a background thread
 * and keeps its Set-Cookie pairs in the cookies map. It then fetches the code image with those
 * cookies and hands the bytes to mHandler, which draws them on the UI thread. The SMS button sends
 * the mobile number and typed image code with the same cookies and starts a 60-second countdown on
 * success. The next button checks the fields, then calls httpToVerifyCaptcha, which on success
 * chains into httpToFindPassword. That call POSTs the new password and opens the success screen.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpDataUtils;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.util.DeviceUtils;
import com.dordero.shunguang.base.util.ToastUtils;
import com.dordero.shunguang.base.util.ValidateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class FindPasswordActivity extends TitleActivity {


    private EditText mUsernameEdt;
    private EditText mCaptchaEdt;
    private EditText mPasswordEdt;
    private ImageButton mShowPasswordBtn;
    private Button mCaptchaBtn;
    private Button mConfirmBtn;
    /**
     * True while the password field is masked. Each tap on the show-password button flips it.
     */
    private boolean isHidden = true;
    private EditText mCodeEdt;
    private ImageButton btn_val;
    BitmapUtils bitmapUtils;
    /**
     * Cookie name/value pairs from the last image fetch. The background thread fills a new map and
     * then swaps the field, and volatile makes the new map visible to the UI thread. LinkedHashMap
     * keeps insertion order, which fixes the order of pairs in the Cookie header.
     */
    private volatile Map<String, String> cookies = new LinkedHashMap<String, String>();
    /**
     * The Message.what value that mHandler treats as "bytes of a code image".
     */
    private final int CODE_SHOW_CAPTCHA_IMG = 0x04;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        mUsernameEdt = (EditText) findViewById(R.id.edt_mobile);
        mCaptchaEdt = (EditText) findViewById(R.id.edt_captcha);
        mPasswordEdt = (EditText) findViewById(R.id.edt_password);
        mCaptchaBtn = (Button) findViewById(R.id.btn_captcha);
        mConfirmBtn = (Button) findViewById(R.id.btn_next);

        mCodeEdt = (EditText) findViewById(R.id.edt_val);
        btn_val = (ImageButton) findViewById(R.id.btn_val);

        mShowPasswordBtn = (ImageButton) findViewById(R.id.btn_get_password);
        mShowPasswordBtn.setOnClickListener(this);

        mCaptchaBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        btn_val.setOnClickListener(this);

        setTitle(getString(R.string.string_find_password));
        showTitleLine(true);


        // A saved "tempMobile" preference pre-fills the number only when it is non-empty and
        // passes ValidateUtils.isMobile. The cursor is then moved after the last character.
        if (!TextUtils.isEmpty(HaierApplication.getInstance().getSpByKey("tempMobile")) && ValidateUtils.isMobile(HaierApplication.getInstance().getSpByKey("tempMobile"))) {
            mUsernameEdt.setText(HaierApplication.getInstance().getSpByKey("tempMobile"));
            CharSequence text = mUsernameEdt.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDiskCacheEnabled(false);
        bitmapUtils.configMemoryCacheEnabled(false);
        bitmapUtils.closeCache();

        // Fetches an image code as soon as the screen opens, so it is showing before the user asks
        // for an SMS code.
        httpToGetValCode();
    }


    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // The TitleActivity handler runs first, and the switch below then acts only on this
        // screen's four button ids.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_get_password:
                // Masked text is switched to plain (HideReturnsTransformationMethod) and plain
                // text back to masked. The button's selected state mirrors this, so it can show
                // the matching icon.
                if (isHidden) {
                    mShowPasswordBtn.setSelected(true);
                    mPasswordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mShowPasswordBtn.setSelected(false);
                    mPasswordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                mPasswordEdt.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence text = mPasswordEdt.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }

                break;
            case R.id.btn_captcha:
                // An SMS code is requested only for a number that passes isMobile. The typed image
                // code is not checked here and is sent as typed, even empty.
                if (!ValidateUtils.isMobile(mUsernameEdt.getText().toString().trim())) {
                    showToast(R.string.string_mobile_is_empty);
                    return;
                } else {
                    httpToGetCaptcha();
                }


                break;
            case R.id.btn_next:

                // Checks run in this order, and only the first failure is reported: valid mobile,
                // non-empty SMS code, non-empty password.
                if (!ValidateUtils.isMobile(mUsernameEdt.getText().toString().trim())) {
                    showToast(R.string.string_input_username);
                    return;
                }


                if (TextUtils.isEmpty(mCaptchaEdt.getText().toString().trim())) {
                    showToast(R.string.string_captcha_not_available);
                    return;
                }

                if (TextUtils.isEmpty(mPasswordEdt.getText().toString().trim())) {
                    showToast(R.string.string_input_password);
                    return;
                }

                httpToVerifyCaptcha();
                break;
            // Tapping the image loads a fresh code.
            case R.id.btn_val:
                httpToGetValCode();
                break;
        }


    }

    /**
     * 构建Cookie请求头
     */
    private Header buildCookieHeader() {
        // Returns null when no cookies are held; the callers shown check isEmpty first, so they
        // never add a null header. Otherwise each pair is written as name=value followed by ";".
        // For example, {A=1, B=2} gives "A=1;B=2;".
        Header header = null;
        if (!cookies.isEmpty()) {
            String cookieStr = "";
            for (String key : cookies.keySet()) {
                cookieStr += key + "=" + cookies.get(key) + ";";
            }
            header = new BasicHeader("Cookie", cookieStr);
        }
        return header;
    }

    /**
     * Created on the thread that builds the activity, the UI thread, so handleMessage runs there.
     * The image-fetch thread can then hand over bytes without touching views itself.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_SHOW_CAPTCHA_IMG:
                    byte[] responseData = (byte[]) msg.obj;
                    // BitmapFactory-style decoding returns null for bytes that are not an image,
                    // in which case the button's image is cleared.
                    Bitmap imgBitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(
                            responseData, 0, responseData.length
                    );

                    btn_val.setImageBitmap(imgBitmap);


                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取验证码图片
     */
    public void httpToGetValCode() {
        // Runs on a new thread each call and touches views only through mHandler or runOnUiThread.
        // Every call replaces the cookie map once the new one is filled.
        final String urlPathContent = HttpUrl.DORDERO_VAL_FOR_REGISTER_URL;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> fresh = new LinkedHashMap<String, String>();
                    // Only the response headers of this first page request are used, to collect
                    // the session cookies.
                    Header[] headers = (Header[]) HttpDataUtils.sendHttpRequest(HttpUrl.DORDERO_VAL_FOR_REGISTER_HTML_URL, null).get("headers");
                    if (headers != null) {
                        for (Header header : headers) {
                            // Only the part before the first ";" of each Set-Cookie is kept, split
                            // at the first "=". For example, "SID=abc; Path=/" stores SID -> abc.
                            // A later header with the same name overwrites an earlier one. A value
                            // with no "=" makes substring throw, which lands in the catch below.
                            if (header.getName().equalsIgnoreCase("Set-Cookie")) {
                                // 某个字段的整行值
                                String headerValue = header.getValue();
                                // 分割整行的值，获取cookie值，默认只取第一个;
                                String cookieStr = headerValue.split(";")[0];
                                int index = cookieStr.indexOf("=");
                                fresh.put(cookieStr.substring(0, index),
                                        cookieStr.substring(index + 1));
                            }
                        }
                    }
                    // The map is swapped in one assignment, so readers see either the old set or
                    // the new one, never a half-filled map.
                    cookies = fresh;

                    // 向需要验证的URL请求构建好Cookie
                    headers = null;
                    // The Cookie header goes on the image request only when the page returned at
                    // least one cookie; otherwise no headers are sent.
                    if (!cookies.isEmpty()) {
                        headers = new Header[]{buildCookieHeader()};
                    }

                    Map<String, Object> httpResult = HttpDataUtils.sendHttpRequest(urlPathContent, headers);
                    byte[] responseData = (byte[]) httpResult.get("responseData");
                    headers = (Header[]) httpResult.get("headers");

                    // The image is shown only when the request returned both a body and headers;
                    // otherwise the same failure toast is shown as for an exception.
                    if (responseData != null && headers != null) {

                        Message msg = Message.obtain();
                        msg.what = CODE_SHOW_CAPTCHA_IMG;
                        msg.obj = responseData;
                        mHandler.sendMessage(msg);
                    } else {
                        // Toast must be shown on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FindPasswordActivity.this, "读取验证码失败",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception exception) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FindPasswordActivity.this, "读取验证码失败",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

        });

        t.start();
    }


    /**
     * 60-second countdown with one-second ticks, started only after the server accepts an SMS
     * request.
     */
    public CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left; for example, 59 999 ms remaining displays "59秒". The
            // button stays disabled on every tick.
            mCaptchaBtn.setText((millisUntilFinished / 1000) + "秒");
            mCaptchaBtn.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mCaptchaBtn.setEnabled(true);
            mCaptchaBtn.setText(getString(R.string.string_re_post_captcha));
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching the button after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    public void httpToGetCaptcha() {

        // Without a network connection no dialog is opened and no request is sent.
        if (!DeviceUtils.isNetworkConnected(mContext)) {

            ToastUtils.show(mContext, R.string.string_network_fail);
            return;
        }
        buildProgressDialog();

        RequestParams params = ApiUtils.getRequestParams();
        // Cookie（验证码ID）写入到请求头
        if (!cookies.isEmpty()) {
            // The cookies from the last image fetch go with this request, together with the code
            // the user read from that image.
            params.addHeader(buildCookieHeader());
        }
        params.addQueryStringParameter("mobileNum", mUsernameEdt.getText().toString().trim());
        //用户在界面上输入的验证码
        params.addQueryStringParameter("captcha", mCodeEdt.getText().toString().trim());


        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_CAPTCHA_FOR_FIND_PASSWORD_URL, params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.i(responseInfo.result.toString());
                dismissProgressDialog();
                ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                if (result.isSuccess()) {

                    timer.start();
                    showToast(R.string.string_captcha_get_success);


                } else {
                    showToast(result.getMessage());
                    // Both failure paths load a new image so the user types a fresh code before
                    // retrying.
                    httpToGetValCode();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast(R.string.string_server_error);
                httpToGetValCode();
            }
        });

    }

    public void httpToVerifyCaptcha() {

        if (!DeviceUtils.isNetworkConnected(mContext)) {

            ToastUtils.show(mContext, R.string.string_network_fail);
            return;
        }
        buildProgressDialog();

        // Unlike the SMS request, this check sends no cookies, only the mobile number and the SMS
        // code.
        RequestParams params = ApiUtils.getRequestParams();
        params.addQueryStringParameter("mobileNum", mUsernameEdt.getText().toString().trim());
        params.addQueryStringParameter("captcha", mCaptchaEdt.getText().toString().trim());


        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_CAPTCHA_VERIFY_URL, params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.i(responseInfo.result.toString());
                dismissProgressDialog();
                ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                if (result.isSuccess()) {
                    // The dialog has already been dismissed, and httpToFindPassword opens its own,
                    // so one dialog is shown per request.
                    httpToFindPassword();
                } else {
                    showToast(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast(R.string.string_server_error);
            }
        });

    }

    public void httpToFindPassword() {
        // Reached only from a successful verification. There is no network check here, so a
        // dropped connection ends in onFailure's generic server-error toast.
        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        params.addBodyParameter("mobileNum", mUsernameEdt.getText().toString().trim());
        params.addBodyParameter("password", mPasswordEdt.getText().toString().trim());
        params.addBodyParameter("captcha", mCaptchaEdt.getText().toString().trim());

        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_FIND_PASS, params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.i(responseInfo.result.toString());
                dismissProgressDialog();
                ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                if (result.isSuccess()) {
                    showToast(R.string.string_find_password_success);
                    // On success the success screen is opened and this one finishes, so going back
                    // does not return to the reset form.
                    startActivity(new Intent(mContext, FindPasswordSuccessActivity.class));
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast(R.string.string_server_error);
            }
        });

    }


}
