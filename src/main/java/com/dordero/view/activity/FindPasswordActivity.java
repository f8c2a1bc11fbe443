/*
 * Recovers a password through the user's mobile number and a captcha sent for it. The captcha
 * button checks the number and calls httpToGetCaptcha; on success, a 60-second timer disables that
 * button while it counts down. The next button checks all three fields and calls
 * httpToVerifyCaptcha. On success that call chains into httpToFindPassword, which posts the
 * number, the new password and the captcha again. A final success opens
 * FindPasswordSuccessActivity and finishes this screen. A separate button toggles whether the
 * password is masked, and a valid number stored under "tempMobile" prefills the mobile field.
 */
package com.dordero.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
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
import com.dordero.shunguang.base.application.HaierApplication;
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
 * 找回密码
 */
public class FindPasswordActivity extends TitleActivity {
    private EditText mUsernameEdt;
    private EditText mCaptchaEdt;
    private EditText mPasswordEdt;
    private Button mCaptchaBtn;
    private Button mConfirmBtn;
    private ImageButton mShowPasswordBtn;
    /**
     * True while the password is masked. Each toggle click flips it after choosing the
     * transformation method that matches its current value.
     */
    private boolean isHidden = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        mUsernameEdt = (EditText) findViewById(R.id.edt_mobile);
        mCaptchaEdt = (EditText) findViewById(R.id.edt_captcha);
        mPasswordEdt = (EditText) findViewById(R.id.edt_password);
        mCaptchaBtn = (Button) findViewById(R.id.btn_captcha);
        mConfirmBtn = (Button) findViewById(R.id.btn_next);
        mShowPasswordBtn = (ImageButton) findViewById(R.id.btn_get_password);

        mShowPasswordBtn.setOnClickListener(this);
        mCaptchaBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        setTitle(getString(R.string.string_find_password));

        showTitleLine(true);
        // The field is prefilled only when the stored value is non-empty and also passes
        // ValidateUtils.isMobile; otherwise it stays as the layout defines it.
        if (!TextUtils.isEmpty(HaierApplication.getInstance().getSpByKey(
                "tempMobile")) &&
                ValidateUtils.isMobile(HaierApplication.getInstance().getSpByKey(
                        "tempMobile"))) {
            mUsernameEdt.setText(HaierApplication.getInstance().getSpByKey(
                    "tempMobile"));
            // This moves the cursor to the end of the prefilled number, so further typing goes
            // after it.
            Editable etext = mUsernameEdt.getText();
            if (etext instanceof Spannable) {
                Spannable spanText = (Spannable) etext;
                Selection.setSelection(spanText, etext.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to NBSEventTrace and passed to the superclass before this
        // activity's own ids are handled.
        NBSEventTrace.onClickEvent(v);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_get_password:
                // When the password is masked, HideReturnsTransformationMethod shows it as plain
                // text and selects the button. Otherwise PasswordTransformationMethod masks it
                // again and deselects the button.
                if (isHidden) {
                    mShowPasswordBtn.setSelected(true);
                    mPasswordEdt.setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance());
                } else {
                    mShowPasswordBtn.setSelected(false);
                    mPasswordEdt.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                mPasswordEdt.postInvalidate();
                // This puts the cursor back at the end of the password after the transformation
                // method changes.
                Editable etext = mPasswordEdt.getText();
                if (etext instanceof Spannable) {
                    Spannable spanText = (Spannable) etext;
                    Selection.setSelection(spanText, etext.length());
                }
                break;
            case R.id.btn_captcha:
                // Requesting a captcha needs only a valid mobile number; the other fields are not
                // checked here.
                if (!ValidateUtils.isMobile(mUsernameEdt.getText().toString().trim())) {
                    showToast(R.string.string_mobile_is_empty);
                    return;
                }
                httpToGetCaptcha();
                break;
            case R.id.btn_next:
                // The checks run in order: mobile, then captcha, then password. The first failure
                // shows its toast and returns, so no request is sent.
                if (!ValidateUtils.isMobile(mUsernameEdt.getText().toString().trim())) {
                    showToast(R.string.string_input_username);
                    return;
                } else if (TextUtils.isEmpty(mCaptchaEdt.getText().toString().trim())) {
                    showToast(R.string.string_captcha_not_available);
                    return;
                } else if (TextUtils.isEmpty(mPasswordEdt.getText().toString().trim())) {
                    showToast(R.string.string_input_password);
                    return;
                }
                httpToVerifyCaptcha();
                break;
        }
    }

    /**
     * 获取验证码
     */
    public void httpToGetCaptcha() {
        // The captcha is requested with a GET that carries the trimmed number as the mobileNum
        // query parameter.
        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        params.addQueryStringParameter("mobileNum", mUsernameEdt.getText().toString().trim());
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET,
                HttpUrl.DORDERO_CAPTCHA_FOR_FIND_PASSWORD_URL, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.i(responseInfo.result.toString());
                dismissProgressDialog();
                ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                if (result.isSuccess()) {
                    // The countdown starts only on a successful result, so a failed request leaves
                    // the button enabled for an immediate retry.
                    timer.start();
                    showToast(R.string.string_captcha_get_success);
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

    /**
     * 验证验证码
     */
    public void httpToVerifyCaptcha() {
        // The captcha is verified with its own GET before any password change is sent, so a wrong
        // captcha stops the flow here with the server's message.
        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        params.addQueryStringParameter("mobileNum", mUsernameEdt.getText().toString().trim());
        params.addQueryStringParameter("captcha", mCaptchaEdt.getText().toString().trim());
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET,
                HttpUrl.DORDERO_CAPTCHA_VERIFY_URL, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.i(responseInfo.result.toString());
                dismissProgressDialog();
                ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                if (result.isSuccess()) {
                    // The progress dialog was dismissed just above, and httpToFindPassword opens a
                    // new one for the second request.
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

    /**
     * This posts the number, the new password and the same captcha as form body parameters. It is
     * only reached after httpToVerifyCaptcha succeeds.
     */
    public void httpToFindPassword() {
        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        params.addBodyParameter("mobileNum", mUsernameEdt.getText().toString().trim());
        params.addBodyParameter("password", mPasswordEdt.getText().toString().trim());
        params.addBodyParameter("captcha", mCaptchaEdt.getText().toString().trim());
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST,
                HttpUrl.DORDERO_FIND_PASS, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.i(responseInfo.result.toString());
                dismissProgressDialog();
                ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                if (result.isSuccess()) {
                    showToast(R.string.string_find_password_success);
                    // The success screen is started and this activity is finished, so going back
                    // from the success screen does not return to the filled-in form.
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


    /**
     * The timer runs for 60,000 ms and ticks every 1,000 ms. Each tick shows the whole seconds
     * left (59,000 ms shows "59秒") and keeps the button disabled; onFinish enables it again.
     */
    public CountDownTimer timer = new CountDownTimer(1000 * 60, 1000) {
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
        // The timer is cancelled here so its ticks stop updating the button once the activity is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }
}
