/*
 * First step of password recovery: collects a mobile number, can request a captcha for it, and
 * passes the number on to the second step. The activity is its own click listener, and both
 * buttons check the number with ValidateUtils.isMobile before doing anything. A successful captcha
 * request starts a one-minute countdown that disables the captcha button and shows the seconds
 * left. onDestroy cancels that countdown so no tick reaches a destroyed screen.
 */
package com.dordero.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 * 找回密码第一步
 * 
 * 
 */
public class FindPasswordOneActivity extends TitleActivity {

	private EditText mUsernameEdt;
	private Button mCaptchaBtn, mConfirmBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password_one);
		mUsernameEdt = (EditText) findViewById(R.id.edt_mobile);
		mCaptchaBtn = (Button) findViewById(R.id.btn_captcha);
		mConfirmBtn = (Button) findViewById(R.id.btn_next);
		mCaptchaBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		setTitle(getString(R.string.string_find_password));
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// The base class sees the click first; only the ids of this screen are handled below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_captcha:
			// A failed check shows the toast and returns, so no request is sent.
			if (!ValidateUtils.isMobile(mUsernameEdt.getText().toString())) {
				showToast(R.string.string_mobile_is_empty);
				return;
			}
			httpToGetCaptcha();
			break;
		case R.id.btn_next:
			if (!ValidateUtils.isMobile(mUsernameEdt.getText().toString())) {
				showToast(R.string.string_mobile_is_empty);
				return;
			}
			// Only the number is passed on; FindPasswordTwoActivity requests its own captcha as
			// soon as it is created.
			startActivity(new Intent(mContext, FindPasswordTwoActivity.class)
					.putExtra("mobile", mUsernameEdt.getText().toString()));
			// Finishing removes this step from the back stack, so going back from step two does
			// not return here.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	public void httpToGetCaptcha() {
		buildProgressDialog();
		RequestParams params = ApiUtils.getRequestParams();
		// The number is read from the field again at send time, after onClick has validated it.
		params.addQueryStringParameter("mobileNum", mUsernameEdt.getText().toString());
		ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_CAPTCHA_FOR_FIND_PASSWORD_URL, params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtils.i(responseInfo.result.toString());
				dismissProgressDialog();
				ApiResult apiResult = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
				if (apiResult.isSuccess()) {
					// The countdown starts only on success; on an error message or failure the
					// button stays enabled for another try.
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
	 * 1 * 60 * 1000 gives 60000 ms in all, ticking every 1000 ms; with 59500 ms left, integer
	 * division shows "59秒".
	 */
	public CountDownTimer timer = new CountDownTimer(1 * 60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			mCaptchaBtn.setText(millisUntilFinished / 1000 + "秒");
			// Disabled on every tick; only onFinish enables it again.
			mCaptchaBtn.setEnabled(false);
		}

		@Override
		public void onFinish() {
			mCaptchaBtn.setEnabled(true);
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so no later tick touches the button.
		timer.cancel();
		super.onDestroy();
	}

}
