/*
 * Last step of password recovery: takes a new password and posts it together with the mobile
 * number and captcha handed over by the second step. Both values arrive as intent extras in
 * onCreate. The confirm button checks the number, the password and the captcha in that order and
 * then sends the POST; on success the screen shows a toast and closes. A second button toggles the
 * password between masked and plain text, tracked by isHidden, and puts the cursor back at the
 * end.
 */
package com.dordero.view.activity;

import android.os.Bundle;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 找回密码第三步
 * 
 * 
 */
public class FindPasswordThreeActivity extends TitleActivity {

	private EditText  mPasswordEdt;
	private Button mConfirmBtn;
	private ImageButton mShowPasswordBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password_three);
		mPasswordEdt=(EditText)findViewById(R.id.edt_password);
		mConfirmBtn=(Button)findViewById(R.id.btn_next);
		mShowPasswordBtn=(ImageButton)findViewById(R.id.btn_get_password);
		mConfirmBtn.setOnClickListener(this);
		mShowPasswordBtn.setOnClickListener(this);
		setTitle(getString(R.string.string_find_password));
		// getStringExtra gives null when an extra is missing, replacing the "" defaults below;
		// TextUtils.isEmpty treats null and "" alike, so the checks in onClick still catch it.
		mobile=getIntent().getStringExtra("mobile");
		captcha=getIntent().getStringExtra("captcha");
	}
	/**
	 * Starts true, so the first tap on the toggle reveals the password.
	 */
	private boolean isHidden=true;
	String mobile="";
	String captcha="";
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_next:
			// The first check that fails shows its toast and returns, so nothing is sent.
			if(TextUtils.isEmpty(mobile)){
				showToast(R.string.string_input_username);
				return;
			}
			// Only emptiness is checked here; no length or content rule.
			if(TextUtils.isEmpty(mPasswordEdt.getText().toString())){
				showToast(R.string.string_input_password);
				return;
			}
			if(TextUtils.isEmpty(captcha)){
				showToast(R.string.string_captcha_not_available);
				return;
			}
			httpToFindPassword();
			break;
		case R.id.btn_get_password:
			if (isHidden) {
				// The selected state of the toggle button mirrors whether the password is
				// currently shown.
				mShowPasswordBtn.setSelected(true);
				mPasswordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				mShowPasswordBtn.setSelected(false);
				mPasswordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// Flipped after the change, so the flag always describes the state now on screen.
			isHidden = !isHidden;
			mPasswordEdt.postInvalidate();
			// 光标永远在输入框的最后
			CharSequence text = mPasswordEdt.getText();
			// An EditText normally returns an Editable, which is Spannable; the check guards the
			// cast before moving the selection.
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 重置密码
	 */
	public void httpToFindPassword() {
		buildProgressDialog();
		RequestParams params=ApiUtils.getRequestParams();
		// Sent as body parameters because this is a POST; the captcha is the value the second step
		// already verified.
		params.addBodyParameter("mobileNum", mobile);
		params.addBodyParameter("password", mPasswordEdt.getText().toString());
		params.addBodyParameter("captcha", captcha);
		ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_FIND_PASS, params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtils.i(responseInfo.result.toString());
				dismissProgressDialog();
				ApiResult apiResult = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
				if (apiResult.isSuccess()) {
					showToast(R.string.string_find_password_success);
					// Steps one and two finished themselves when moving on, so closing here
					// returns to the screen that opened step one.
					finish();
				} else {
					// The server message is shown as it is.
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

}
