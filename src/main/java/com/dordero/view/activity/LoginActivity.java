/*
 * Login screen with two ways in: a username and password form posted to the login endpoint, and
 * third-party sign-in through the Umeng social service for WeChat, QQ and Sina Weibo. The form
 * path runs onClick, then checkDataValid, then httpToLoginLite. The third-party path runs onClick,
 * then login (authorization), then getUserInfo (profile fetch), then httpToThirdLogin. The fields
 * userId, userName, token, icon and loginType are written by the two Umeng callbacks and read when
 * the third-party URL is built, so that order must hold. onActivityResult hands single-sign-on
 * results back to Umeng, and onResume prefills the username from a stored mobile number.
 */
package com.dordero.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dordero.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.model.UserModel;
import com.dordero.shunguang.base.util.EnCodeUtils;
import com.dordero.base.util.ShopInfo;
import com.dordero.base.util.ValidateUtils;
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
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.umeng.social.LoginPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Description : 登录画面
 * 
 */
public class LoginActivity extends TitleActivity {

	private EditText mUsernameEdt;
	private EditText mPasswordEdt;
	private Button mLoginBtn;
	private TextView mForgotPassTv;
	private ImageButton mWeChatLoginBtn;
	private ImageButton mQQLoginBtn;
	private ImageButton mWeiBoLoginBtn;

	/** 存储微信，QQ。新浪等授权数据 **/
	private String userId, userName, token, icon;
	/**
	 * Code sent as the loginType query value; set per platform in login's onComplete and 0 until
	 * an authorization has completed.
	 */
	private int loginType;

	/**
	 * One shared Umeng controller; authorization, profile fetch and the SSO handler lookup in
	 * onActivityResult all go through this same instance, so its config carries the handler set
	 * before authorizing.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");
	/**
	 * Local platform ids passed as Id through login and getUserInfo to choose which bundle and map
	 * keys to read; they are compared with ==, not with SHARE_MEDIA values.
	 */
	private int WESIN = 1;
	private int QQ = 2;
	private int SINA = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mUsernameEdt = (EditText) findViewById(R.id.edt_username);
		mPasswordEdt = (EditText) findViewById(R.id.edt_password);
		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mForgotPassTv = (TextView) findViewById(R.id.tv_forgot_password);
		mWeChatLoginBtn = (ImageButton) findViewById(R.id.btn_login_wechat);
		mQQLoginBtn = (ImageButton) findViewById(R.id.btn_login_qq);
		mWeiBoLoginBtn = (ImageButton) findViewById(R.id.btn_login_weibo);

		mLoginBtn.setOnClickListener(this);
		mForgotPassTv.setOnClickListener(this);
		mWeChatLoginBtn.setOnClickListener(this);
		mQQLoginBtn.setOnClickListener(this);
		mWeiBoLoginBtn.setOnClickListener(this);
		// QQ and WeChat are registered once here at creation, while the Sina handler is installed
		// only when its button is tapped.
		LoginPlatform loginPlatform = new LoginPlatform(this);
		loginPlatform.addQQWXPlatform();
		// Shows the register label in the title bar; tapping it reaches onForward.
		showForwardView(true, getString(R.string.string_register));
	}

	@Override
	public void onClick(View v) {
		// Records the click for tracing, then lets the parent handle its own title-bar views
		// before the id switch below.
		NBSEventTrace.onClickEvent(v);
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_login:
			checkDataValid();
			break;
		case R.id.tv_forgot_password:
			startActivity(new Intent(mContext, FindPasswordActivity.class));
			break;
		case R.id.btn_login_wechat:
			login(SHARE_MEDIA.WEIXIN, WESIN);
			break;
		case R.id.btn_login_qq:
			login(SHARE_MEDIA.QQ, QQ);
			break;
		case R.id.btn_login_weibo:
			// Sina authorizes through an SSO handler set on the shared config just before login,
			// so onActivityResult can find it by request code.
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			login(SHARE_MEDIA.SINA, SINA);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the untrimmed text, so a field holding only spaces passes here and reaches the server
	 * as an empty string after the trim in httpToLoginLite.
	 */
	public void checkDataValid() {
		if (mUsernameEdt.getText().toString().isEmpty()) {
			showToast(R.string.string_input_username);
		} else if (mPasswordEdt.getText().toString().isEmpty()) {
			showToast(R.string.string_input_password);
		} else {
			// 登录网络请求
			httpToLoginLite();
		}
	}

	public void httpToLoginLite() {
		// The progress dialog opened here is dismissed in both onSuccess and onFailure.
		buildProgressDialog();
		final String username = mUsernameEdt.getText().toString().trim();
		final String password = mPasswordEdt.getText().toString().trim();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("userName", username));
		params.add(new NameValuePair("password", password));
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		// The Bearer value is the API token, followed by a space and the user token when one
		// exists; for example, API token "A" and user token "U" give "Bearer A U", and with no
		// user token it is "Bearer A".
		String key = HaierApplication.getInstance().getApiToken()
				+ (TextUtils.isEmpty(HaierApplication.getInstance()
						.getUserToken()) ? "" : " "
						+ HaierApplication.getInstance().getUserToken());
		headers.add(new NameValuePair("Authorization", "Bearer " + key));
		// A new client is built on each call, with the Authorization header set as a common header
		// for every request it sends.
		HttpConfig config = new HttpConfig(this);
		config.setCommonHeaders(headers);
		LiteHttp liteHttp = LiteHttp.newApacheHttpClient(config);
		// Asynchronous form-encoded POST carrying userName and password; the outcome arrives only
		// through the listener below.
		liteHttp.executeAsync(new StringRequest(HttpUrl.DORDERO_LOGIN_URL).setMethod(
				HttpMethods.Post).setHttpBody(new UrlEncodedFormBody(params)).setHttpListener(
				new HttpListener<String>() {
					@Override
					public void onSuccess(String s,
							Response<String> stringResponse) {
						dismissProgressDialog();
						LogUtils.d("response:" + stringResponse.getResult());
						// The body is parsed into ApiResult, and isSuccess picks between storing
						// the session and showing the server message.
						ApiResult apiResult = JSON.parseObject(s,
								ApiResult.class);
						if (apiResult.isSuccess()) {
							// On success it stores the username and login time, saves the returned
							// user data, and clears tempMobile so onResume stops prefilling;
							// ShopInfo is then called with FINSH_YES.
							HaierApplication.getInstance().saveSpByKeyValue(
									"DORDERO_USERNAME", username);
							HaierApplication.getInstance().saveSpByKeyValue(
									"DORDERO_LOGINTIME",
									new Date().toLocaleString());
							HaierApplication.getInstance().setUserInfo(
									apiResult.getData());
							HaierApplication.getInstance().saveSpByKeyValue(
									"tempMobile", "");
							showToast(R.string.string_login_successfully);
							ShopInfo.getShopInfo(LoginActivity.this, ShopInfo.FINSH_YES, null);

						} else {
							showToast(apiResult.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException e,
							Response<String> stringResponse) {
						dismissProgressDialog();
						// Transport-level failures show the generic server error, not the server's
						// message.
						LogUtils.e(e.getMessage());
						showToast(R.string.string_server_error);
					}
				}));
	}

	public void httpToThirdLogin() {
		buildProgressDialog();
		// Reads the fields set by login and getUserInfo, so it must run only after both callbacks.
		// Each string value passes through StringToCode; icon is first run through CodeToString
		// and then StringToCode, and loginType is appended as a plain int.
		String url = HttpUrl.DORDERO_THIRDLOGIN_URL + "?userId=" + EnCodeUtils.StringToCode(userId)
				+ "&userName=" + EnCodeUtils.StringToCode(userName) + "&loginType=" + loginType
				+ "&token=" + EnCodeUtils.StringToCode(token) + "&icon="
				+ EnCodeUtils.StringToCode(EnCodeUtils.CodeToString(icon));
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		String key = HaierApplication.getInstance().getApiToken()
				+ (TextUtils.isEmpty(HaierApplication.getInstance()
						.getUserToken()) ? "" : " "
						+ HaierApplication.getInstance().getUserToken());
		// Same Authorization header rule as in httpToLoginLite.
		headers.add(new NameValuePair("Authorization", "Bearer " + key));
		HttpConfig config = new HttpConfig(this);
		config.setCommonHeaders(headers);
		LiteHttp liteHttp = LiteHttp.newApacheHttpClient(config);
		liteHttp.executeAsync(new StringRequest(url).setMethod(
				HttpMethods.Get).setHttpListener(
				new HttpListener<String>() {
					@Override
					public void onSuccess(String s,
							Response<String> stringResponse) {
						dismissProgressDialog();
						LogUtils.d("response:" + stringResponse.getResult());
						ApiResult apiResult = JSON.parseObject(s,
								ApiResult.class);
						if (apiResult.isSuccess()) {
							// 获取并保存登录的时间
							HaierApplication.getInstance().saveSpByKeyValue(
									"DORDERO_LOGINTIME",
									new Date().toLocaleString());
							// 登录成功，获取服务器返回的用户信息
							HaierApplication.getInstance().setUserInfo(
									apiResult.getData());
							// Reads back the user just stored, runs its avatar file id through
							// StringToCode and saves it again, so the stored user info carries the
							// converted id.
							UserModel info = HaierApplication.getInstance()
									.getUserInfo();
							info.setAvatarImageFileId(EnCodeUtils
									.StringToCode(info.getAvatarImageFileId()));
							HaierApplication.getInstance().setUserInfo(
									JSON.toJSONString(info));
							showToast(R.string.string_login_successfully);
							// Closes the guide screen through its static instance before ShopInfo
							// runs.
							GuideActivity.getInstance().finish();
							ShopInfo.getShopInfo(LoginActivity.this, ShopInfo.FINSH_YES, null);

						} else {
							showToast("" + apiResult.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException e,
							Response<String> stringResponse) {
						dismissProgressDialog();
						LogUtils.e(e.getMessage());
						showToast(R.string.string_server_error);
					}
				}));
	}

	/**
	 * 跳转到注册页面
	 */
	@Override
	protected void onForward(View v) {
		super.onForward(v);
		// The title-bar forward action opens registration.
		startActivity(new Intent(mContext, RegisterActivity.class));
	}

	/**
	 * 授权
	 */
	private void login(SHARE_MEDIA platform, final int Id) {
		// Id is final so the anonymous listener can read it. Exceptions thrown while starting
		// authorization are only printed, and the user sees no toast.
		try {
			mController.doOauthVerify(LoginActivity.this, platform,
					new SocializeListeners.UMAuthListener() {
						@Override
						public void onStart(SHARE_MEDIA platform) {
							// 可以在此处显示进度loading页面
						}

						@Override
						public void onError(SocializeException e,
								SHARE_MEDIA platform) {
							showToast(R.string.string_oauth_error);
						}

						@Override
						public void onComplete(Bundle value,
								SHARE_MEDIA platform) {
							// 只记录uid，授权数据中含有access_token
							Log.e("UID", "" + value.getString("uid"));
							// A missing or empty uid stops the chain with an error toast, so no
							// profile fetch or server login happens.
							String uid = value.getString("uid");
							if (!TextUtils.isEmpty(uid)) {
								showToast(R.string.string_oauth_seccess);
								userId = uid;
								// WeChat and QQ take access_token from the authorization bundle;
								// Sina takes its token later from the profile map in getUserInfo.
								if (Id == WESIN) {
									loginType = 7;
									token = value.getString("access_token")
											.toString();
								} else if (Id == QQ) {
									loginType = 4;
									token = value.getString("access_token")
											.toString();
								} else if (Id == SINA) {
									loginType = 6;
								}
								// Profile fetch is chained from here, so it only starts after a
								// successful authorization.
								getUserInfo(platform, Id);
							} else {
								showToast(R.string.string_oauth_error);
							}
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
							showToast(R.string.string_oauth_canel);
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/***
	 * 获取第三方授权信息
	 */
	private void getUserInfo(SHARE_MEDIA platform, final int Id) {
		// Only status 200 with a non-null map continues; anything else shows the info error and
		// stops.
		mController.getPlatformInfo(LoginActivity.this, platform,
				new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						if (status == 200 && info != null) {
							// 只记录字段名，新浪的数据中含有access_token
							Log.e("info", info.keySet().toString());
							// Key names differ by platform: WeChat uses nickname and headimgurl,
							// QQ and Sina use screen_name and profile_image_url. Each read sits in
							// a try, so a missing key leaves the field at its earlier value and
							// the flow still continues.
							if (Id == WESIN) {
								// 微信
								try {
									userName = info.get("nickname").toString();
									icon = info.get("headimgurl").toString();
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else if (Id == QQ) {
								// QQ
								try {
									userName = info.get("screen_name")
											.toString();
									icon = info.get("profile_image_url")
											.toString();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if (Id == SINA) {
								// 新浪微博
								try {
									userName = info.get("screen_name")
											.toString();
									icon = info.get("profile_image_url")
											.toString();
									token = info.get("access_token").toString();

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							// Runs whenever the status check passed, whether or not the reads
							// above filled the fields.
							httpToThirdLogin();
						} else {
							showToast(R.string.string_oauth_info_error);
						}
					}
				});
	}

	/**
	 * 根据requestCode获取对应的SsoHandler
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looks up the handler registered for this request code and passes the result on, which
		// lets the pending authorization listener in login complete.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including returns from the register and find-password screens, and
		// fills the username only when tempMobile is non-empty and passes the mobile check.
		if (!TextUtils.isEmpty(HaierApplication.getInstance().getSpByKey(
				"tempMobile"))
				&& ValidateUtils.isMobile(HaierApplication.getInstance()
						.getSpByKey("tempMobile")))
		{
			mUsernameEdt.setText(HaierApplication.getInstance().getSpByKey(
					"tempMobile"));
	        CharSequence etext = mUsernameEdt.getText();
	        if (etext instanceof Spannable)
	        {
	            Spannable spanText = (Spannable) etext;
	            // Puts the cursor after the prefilled number.
	            Selection.setSelection(spanText, etext.length());
	        }
		}
		
	}

}
