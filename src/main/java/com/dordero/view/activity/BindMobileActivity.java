/*
 * Screen that binds a mobile number to the account. The user first requests a captcha for the
 * number, then submits the number, captcha and password together. On success it opens
 * SetUpShopActivity and closes. Click handling validates the fields before each request. A
 * 60-second timer, started only after a successful captcha request, keeps the captcha button
 * disabled and shows the seconds left. A third button switches the password field between masked
 * and plain text.
 */
package com.dordero.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.dordero.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.base.util.ValidateUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 绑定手机界面
 */
public class BindMobileActivity extends TitleActivity {

    private EditText mUsernameEdt;
    private EditText mCaptchaEdt;
    private EditText mPasswordEdt;
    private Button mCaptchaBtn;
    private Button mConfirmBtn;
    private ImageButton mShowPasswordBtn;

    /**
     * True while the password is masked. It starts true, so the first tap on the toggle shows the
     * text, and it flips after every tap.
     */
    private boolean isHidden = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        mUsernameEdt = (EditText) findViewById(R.id.edt_mobile);
        mCaptchaEdt = (EditText) findViewById(R.id.edt_captcha);
        mPasswordEdt = (EditText) findViewById(R.id.edt_password);
        mCaptchaBtn = (Button) findViewById(R.id.btn_captcha);
        mConfirmBtn = (Button) findViewById(R.id.btn_next);
        mShowPasswordBtn = (ImageButton) findViewById(R.id.btn_get_password);
        mShowPasswordBtn.setOnClickListener(this);
        mCaptchaBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        setTitle(getString(R.string.string_bind_mobile));
        showTitleLine(true);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_captcha:  //获取验证码
                // The trimmed number is validated here, and httpToGetCaptcha sends the same
                // trimmed value.
                if (ValidateUtils.isMobile(mUsernameEdt.getText().toString().trim())) {
                    httpToGetCaptcha();
                } else {
                    showToast(R.string.string_mobile_is_empty);
                }
                break;
            case R.id.btn_next:
                // Checks run in order: number format, then captcha, then password. The first
                // failure shows its toast and sends nothing. Captcha and password are only checked
                // for being non-empty after trimming.
                if (!ValidateUtils.isMobile(mUsernameEdt.getText().toString().trim())) {
                    showToast(R.string.string_input_username);
                } else if (TextUtils.isEmpty(mCaptchaEdt.getText().toString().trim())) {
                    showToast(R.string.string_captcha_not_available);
                } else if (TextUtils.isEmpty(mPasswordEdt.getText().toString().trim())) {
                    showToast(R.string.string_input_password);
                } else {
                    httpToBindMobile();
                }
                break;
            case R.id.btn_get_password:
                if (isHidden) {
                    // 设为可见
                    mShowPasswordBtn.setSelected(true);
                    mPasswordEdt.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    // 设为隐藏
                    mShowPasswordBtn.setSelected(false);
                    mPasswordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                mPasswordEdt.postInvalidate();
                // 切换后将EditText的光标置于末尾
                CharSequence charSequence = mPasswordEdt.getText();
                // The cast is guarded, so the caret move is skipped if the text is not Spannable.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
        }
    }


    /**
     * Runs 60000 ms in total and ticks every 1000 ms. Each tick shows the whole seconds left by
     * integer division: 59400 ms gives "59秒". The button is disabled on every tick and enabled
     * again only when the timer finishes.
     */
    public CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mCaptchaBtn.setText(millisUntilFinished / 1000 + "秒");
            mCaptchaBtn.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mCaptchaBtn.setEnabled(true);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelled here so the timer does not keep updating the button after the activity is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }


    /**
     * 获取验证码
     */
    public void httpToGetCaptcha() {
        // The progress dialog is dismissed in both callbacks, so it closes on success and on
        // failure.
        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        params.addQueryStringParameter("mobileNum", mUsernameEdt.getText().toString().trim());
        // A GET with mobileNum as the query. The timer starts only when the server reports
        // success, so a rejected or failed request leaves the button enabled for another try.
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_CAPTCHA_FOR_REGISTER_URL,
                params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> info) {
                LogUtils.i(info.result.toString());
                dismissProgressDialog();
                ApiResult apiResult = JSON.parseObject(info.result.toString(), ApiResult.class);
                if (apiResult.isSuccess()) {
                    timer.start();
                    showToast(R.string.string_captcha_get_success);
                } else {
                    showToast(apiResult.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast(R.string.string_server_error);
            }
        });
    }

    /**
     * 绑定手机
     */
    public void httpToBindMobile() {
        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        // Unlike the captcha request, these fields go in a POST body, each trimmed the same way
        // onClick validated it.
        params.addBodyParameter("mobileNum", mUsernameEdt.getText().toString().trim());  // 手机号（用户名）
        params.addBodyParameter("password", mPasswordEdt.getText().toString().trim());   //密码
        params.addBodyParameter("captcha", mCaptchaEdt.getText().toString().trim());     //验证码
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_BIND_MOBILE,
                params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> info) {
                LogUtils.i(info.result.toString());
                dismissProgressDialog();
                ApiResult apiResult = JSON.parseObject(info.result.toString(), ApiResult.class);
                if (apiResult.isSuccess()) {
                    showToast(R.string.string_bind_mobile_success);
                    // finish() follows the start of SetUpShopActivity, so back does not return to
                    // this screen after a successful bind.
                    mContext.startActivity(new Intent(mContext,
                            SetUpShopActivity.class));
                    finish();
                } else {
                    // On a server-side rejection the screen stays open with its fields filled, so
                    // the user can correct them and resend.
                    showToast(apiResult.getMessage());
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
