/*
 * Binds a mobile number and password to the current account. An image code is fetched on a
 * background thread at start and whenever its button is tapped. The response headers are kept, and
 * the bytes go to mHandler to be drawn on that button. Requesting a captcha for the number sends
 * the number and the typed image code with the session cookies from those headers. It then runs a
 * 60-second countdown that keeps the request button disabled. Confirming checks the fields and
 * posts number, password and captcha; success opens SetUpShopActivity and finishes this screen.
 */
package com.dordero.shunguang.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpDataUtils;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.util.ValidateUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class BindMobileActivity extends TitleActivity {

    private EditText mUsernameEdt, mCaptchaEdt,mPasswordEdt;
    private Button mCaptchaBtn, mConfirmBtn;
    /**
     * True while the password is masked; each tap on the eye button flips it.
     */
    private boolean isHidden = true;
    private ImageButton mShowPasswordBtn;
    private ImageButton btn_val2;
    private EditText mCodeEdt2;

    /**
     * Message code mHandler uses to decode and show the image code.
     */
    private final int CODE_SHOW_CAPTCHA_IMG = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);

        mUsernameEdt = (EditText) findViewById(R.id.edt_mobile);
        mCaptchaEdt = (EditText) findViewById(R.id.edt_captcha);
        mPasswordEdt = (EditText) findViewById(R.id.edt_password);
        mCaptchaBtn = (Button) findViewById(R.id.btn_captcha);
        mConfirmBtn = (Button) findViewById(R.id.btn_next);
        mCodeEdt2 = (EditText) findViewById(R.id.edt_val2);
        btn_val2 = (ImageButton) findViewById(R.id.btn_val2);
        mShowPasswordBtn = (ImageButton) findViewById(R.id.btn_get_password);

        mShowPasswordBtn.setOnClickListener(this);
        mCaptchaBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        btn_val2.setOnClickListener(this);

        setTitle(getString(R.string.string_bind_mobile));
        showTitleLine(true);
        httpToGetValCode();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_captcha:
        		// Only a number that ValidateUtils accepts as a mobile number, checked after
        		// trimming, triggers the captcha request.
        		if (!ValidateUtils.isMobile(mUsernameEdt.getText().toString().trim())) {
                    showToast(R.string.string_mobile_is_empty);
                    break;
                }
                httpToGetCaptcha();
                break;
            case R.id.btn_get_password:
                if (isHidden) {
                    mShowPasswordBtn.setSelected(true);
                    mPasswordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mShowPasswordBtn.setSelected(false);
                    mPasswordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                // Changing the transformation method resets the selection, which is why the caret
                // is moved back afterwards.
                mPasswordEdt.postInvalidate();
                // keep the cursor at the end of the text
                Editable stext = mPasswordEdt.getText();
                if (stext instanceof Spannable) {
                    Spannable spanText = (Spannable) stext;
                    Selection.setSelection(spanText, stext.length());
                }
                break;
            case R.id.btn_val2:
                httpToGetValCode();
                break;
            case R.id.btn_next:
            	// The checks run in order: mobile number, then captcha, then password. The first
            	// failure shows its toast and stops. The image code field is not checked here.
            	if (!ValidateUtils.isMobile(mUsernameEdt.getText().toString().trim())) {
            		showToast(R.string.string_input_username);
            		break; 
            	}
            	if (TextUtils.isEmpty(mCaptchaEdt.getText().toString().trim())) {
            		showToast(R.string.string_captcha_not_available);
            		break;
            	}
                if (TextUtils.isEmpty(mPasswordEdt.getText().toString().trim())) {
                	showToast(R.string.string_input_password);
                	break;
                }
                httpToBindMobile();
                break;
            default:
                break;
        }
    }

    /**
     * Written by the background thread in httpToGetValCode and read on the UI thread by
     * httpToGetCaptcha. It stays null until a fetch returns headers, and each refresh replaces it.
     */
    private Header[] headers;
    public void httpToGetValCode() {
    	final String urlPathContent = HttpUrl.DORDERO_VAL_FOR_REGISTER_URL;
    	Thread t = new Thread(new Runnable() {
    		public void run() {
    			try {
    				// Passes no parameters. The returned map is read for the raw body under
    				// "responseData" and the response headers under "headers".
    				Map<String, Object> result = HttpDataUtils.sendHttpRequest(urlPathContent, null);
    				byte[] data = (byte[]) result.get("responseData");
    				headers = (Header[]) result.get("headers");
    				// If either part is missing, a long failure toast is shown on the UI thread
    				// and the old image stays.
    				if(null == data  || null == headers){
    					runOnUiThread(new Runnable() {
    						public void run() {
    							Toast.makeText(BindMobileActivity.this, "读取验证码失败", Toast.LENGTH_LONG).show();
    						}
    					});
        		    	return;
        		    }
    				// The bytes go through mHandler because views may only be changed on the UI
    				// thread.
    				Message msg = Message.obtain();
    				msg.what = CODE_SHOW_CAPTCHA_IMG;
    				msg.obj = data;
    				mHandler.sendMessage(msg);
    			} catch (Exception e) {
    				runOnUiThread(new Runnable() {
    					public void run() {
    						Toast.makeText(BindMobileActivity.this, "读取验证码失败", Toast.LENGTH_LONG).show();
    					}
    				});
    			}
    		}
    	});
    	t.start();
    }

    public void httpToGetCaptcha() {
        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        // send back the session cookies received with the captcha image
	    if (headers != null) {
			// Example: "JSESSIONID=abc; Path=/" and "b=1" as Set-Cookie values become
			// "JSESSIONID=abc;b=1;". The trailing semicolon is then cut, leaving
			// "JSESSIONID=abc;b=1".
			String JSESSIONID = "";  
	        for (Header header : headers) {
	           if (header.getName().equalsIgnoreCase("Set-Cookie")) {
	               String cookie = header.getValue();
	               // Only the name=value pair before the first semicolon is kept, dropping
	               // attributes such as Path.
	               int end = cookie.indexOf(";");
	               if (end >= 0) {
	        	       cookie = cookie.substring(0, end);
	               }
	        	   JSESSIONID += cookie+";";
	           }
	        }  
	        // No Cookie header is added when no Set-Cookie header was found.
	        if (!JSESSIONID.isEmpty()) {
	            JSESSIONID = JSESSIONID.substring(0, JSESSIONID.length()-1);
	            Header header = new BasicHeader("Cookie", JSESSIONID);
	   	 	    params.addHeader(header);
	        }
		}
        params.addQueryStringParameter("mobileNum", mUsernameEdt.getText().toString().trim());
        params.addQueryStringParameter("captcha", mCodeEdt2.getText().toString().trim());
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_CAPTCHA_FOR_REGISTER_URL, params,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LogUtils.i(responseInfo.result.toString());
                        dismissProgressDialog();
                        ApiResult result = JSON.parseObject(responseInfo.result.toString(),ApiResult.class);
                        if(result.isSuccess()){
                            // The countdown starts only when the server accepts the request, so a
                            // rejected number or image code leaves the button usable.
                            timer.start();
                            showToast(R.string.string_captcha_get_success);
                        }else{
                            showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissProgressDialog();
                        showToast(R.string.string_server_error);
                    }
                });
    }

    public void httpToBindMobile() {
        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        params.addBodyParameter("mobileNum", mUsernameEdt.getText().toString().trim());
        // The password is trimmed like the other fields, so leading and trailing spaces are never
        // sent.
        params.addBodyParameter("password", mPasswordEdt.getText().toString().trim());    
        params.addBodyParameter("captcha", mCaptchaEdt.getText().toString().trim());
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_BIND_MOBILE, params,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LogUtils.i(responseInfo.result.toString());
                        dismissProgressDialog();
                        ApiResult result = JSON.parseObject(responseInfo.result.toString(),ApiResult.class);
                        if(result.isSuccess()){
                            showToast(R.string.string_bind_mobile_success);
                            mContext.startActivity(new Intent(mContext, SetUpShopActivity.class));
                            finish();
                        }else{
                            showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissProgressDialog();
                        showToast(R.string.string_server_error);
                    }
                });
    }
    
    @SuppressWarnings("deprecation")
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
        // Stops the countdown so no further ticks touch this screen's button after it is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }
    
    /**
     * Created with the activity on the main thread, so its messages are handled there.
     */
    private final Handler mHandler = new Handler() {
    	@SuppressWarnings("deprecation")
		@Override
        public void handleMessage(Message msg) {
    		switch (msg.what) {
			case CODE_SHOW_CAPTCHA_IMG:
				byte[] data = (byte[]) msg.obj;
				// decodeByteArray returns null for bytes that are not an image, and setting a null
				// bitmap clears the button.
				Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(data,0, data.length);
				btn_val2.setImageBitmap(bitmap);
				break;
				
			default:
				break;
			}
    	}
    };
}
