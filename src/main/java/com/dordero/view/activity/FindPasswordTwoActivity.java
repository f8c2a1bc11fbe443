/*
 * Second step of password recovery: sends a captcha to the mobile number from step one as soon as
 * it opens, and checks the captcha the user types with the server. On a successful check it passes
 * the number and the trimmed captcha to FindPasswordThreeActivity and closes. Each successful send
 * starts a 60-second countdown that disables the resend button and shows a tip with a masked
 * number; when it ends the tip hides and the button returns as a resend button. onDestroy cancels
 * the countdown.
 */
package com.dordero.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
 * 找回密码第二步
 * 
 * 
 */
public class FindPasswordTwoActivity extends TitleActivity {

	private EditText  mCaptchaEdt;
	private Button mCaptchaBtn, mConfirmBtn;
	private TextView mTipTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password_two);
		mCaptchaEdt=(EditText)findViewById(R.id.edt_captcha);
		mCaptchaBtn=(Button)findViewById(R.id.btn_captcha);
		mConfirmBtn=(Button)findViewById(R.id.btn_next);
		mTipTv = (TextView) findViewById(R.id.tv_captcha_tip);
		mCaptchaBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		setTitle(getString(R.string.string_find_password));
		// Step one validated this number with ValidateUtils.isMobile before starting this screen.
		mobile=getIntent().getStringExtra("mobile");
		// Sent right away, before any click, so a captcha is requested on creation.
		httpToGetCaptcha();
	}
	/**
	 * Initialised when the object is built, before onCreate, and then replaced by the extra.
	 */
	String mobile="";
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_captcha:
			// The number cannot be edited here, so this check gives the same answer on every tap.
			if (!ValidateUtils.isMobile(mobile)) {
				showToast(R.string.string_mobile_is_empty);
				return;
			}
			httpToGetCaptcha();
			break;
		case R.id.btn_next:
			// Only emptiness is checked; the server decides whether the captcha is right.
			if(TextUtils.isEmpty(mCaptchaEdt.getText().toString())){
				showToast(R.string.string_captcha_not_available);
				return;
			}
			httpToVerifyCaptcha();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 校验验证码
	 */
	public void httpToVerifyCaptcha() {
		buildProgressDialog();
		RequestParams params=ApiUtils.getRequestParams();
		params.addQueryStringParameter("mobileNum", mobile);
		// Trimmed so that surrounding spaces are not sent; the same trimmed value is handed to
		// step three.
		params.addQueryStringParameter("captcha", mCaptchaEdt.getText().toString().trim());
		ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_CAPTCHA_VERIFY_URL, params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtils.i(responseInfo.result.toString());
				dismissProgressDialog();
				ApiResult apiResult = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
				if (apiResult.isSuccess()) {
					// The captcha is read from the field again when the response arrives and
					// passed on with the number.
					startActivity(new Intent(mContext, FindPasswordThreeActivity.class)
					.putExtra("mobile", mobile)
					.putExtra("captcha", mCaptchaEdt.getText().toString().trim()));
					finish();
				} else {
					showToast(apiResult.getMessage());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				showToast(R.string.string_server_error);
			}
		});
	}

	/**
	 * 获取验证码
	 */
	public void httpToGetCaptcha() {
		buildProgressDialog();
		RequestParams params=ApiUtils.getRequestParams();
		params.addQueryStringParameter("mobileNum", mobile);
		ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_CAPTCHA_FOR_FIND_PASSWORD_URL, params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtils.i(responseInfo.result.toString());
				dismissProgressDialog();
				ApiResult apiResult = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
				if (apiResult.isSuccess()) {
					// The resend button stays disabled while this countdown runs, so another send
					// is possible only after onFinish.
					timer.start();
					showToast(R.string.string_captcha_get_success);
				} else {
					showToast(apiResult.getMessage());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				showToast(R.string.string_server_error);
			}
		});
	}

	/**
	 * 60000 ms in all at 1000 ms steps; with 42300 ms left the button shows "42秒".
	 */
	public CountDownTimer timer = new CountDownTimer(1 * 60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			mCaptchaBtn.setText(millisUntilFinished / 1000 + "秒");
			mCaptchaBtn.setEnabled(false);
			// CountDownTimer calls onTick right after start, so the tip appears at once.
			mTipTv.setVisibility(View.VISIBLE);
			// Keeps the first three characters, adds four stars, then everything from index 8 on:
			// "12345678901" becomes "123****8901".
			mTipTv.setText(String.format(getString(R.string.string_captcha_send), mobile.substring(0,3)+"****"+mobile.substring(8)));
		}

		@Override
		public void onFinish() {
			// Hides the tip and relabels the button, so the last seconds count is no longer shown.
			mTipTv.setVisibility(View.GONE);
			mCaptchaBtn.setEnabled(true);
			mCaptchaBtn.setText(getString(R.string.string_re_post_captcha));
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so no tick touches views after the screen is gone.
		timer.cancel();
		super.onDestroy();
	}

}
