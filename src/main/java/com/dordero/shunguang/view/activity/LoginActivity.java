/*
 * Login screen that signs a user in either with a username and password or through WeChat, QQ or
 * Sina Weibo OAuth, using the Umeng social service and LiteHttp. The password path runs onClick,
 * then checkDataValid, then httpToLoginLite, which posts a form with a bearer Authorization header
 * and on success stores the user in the application singleton before calling ShopInfo.getShopInfo.
 * The third-party path runs login (OAuth verify), then getUserInfo (profile fetch), then
 * httpToThirdLogin (GET with query parameters). These steps share state through the userId,
 * loginType, token, userName and icon fields, each written by one asynchronous callback and read
 * by the next. onActivityResult forwards SSO results to the Umeng handler, and onResume pre-fills
 * the username from the saved "tempMobile" value.
 */
package com.dordero.shunguang.view.activity;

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
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.model.UserModel;
import com.dordero.shunguang.base.monitor.MonitorLog;
import com.dordero.shunguang.base.util.Const;
import com.dordero.shunguang.base.util.DeviceUtils;
import com.dordero.shunguang.base.util.EnCodeUtils;
import com.dordero.shunguang.base.util.ShopInfo;
import com.dordero.shunguang.base.util.ToastUtils;
import com.dordero.shunguang.base.util.ValidateUtils;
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
 * Acts as its own click listener for every button, so all taps arrive in onClick.
 */
public class LoginActivity extends TitleActivity {


    private EditText mUsernameEdt;
    private EditText mPasswordEdt;
    private Button mLoginBtn;
    private TextView mForgotPassTv;
    private TextView mTvBack;

    /**
     * 微信/QQ/微博登录
     */
    private ImageButton mWeChatLoginBtn, mQQLoginBtn, mWeiBoLoginBtn;

    /**
     * One controller instance serves the OAuth call, the profile fetch and the SSO handler lookup
     * in onActivityResult. This is why the Sina handler set in onClick can be found again when the
     * result returns.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    //第三方登录
    private String userId;
    private int loginType;//登录方式 7微信、4QQ、6sina
    /**
     * For WeChat and QQ this holds the OAuth access token from login's callback. For Sina it is
     * set later, from the profile map in getUserInfo.
     */
    private String token;
    private String userName;
    private String icon;
    /**
     * Local platform ids 1, 2 and 3, passed to login and getUserInfo to choose which bundle and
     * map keys to read. They are separate from the loginType codes sent to the server.
     */
    private int WEIXIN = 1;
    private int QQ = 2;
    private int SINA = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, otherwise every lookup returns
        // null.
        setContentView(R.layout.activity_login);
        mUsernameEdt = (EditText) findViewById(R.id.edt_username);
        mPasswordEdt = (EditText) findViewById(R.id.edt_password);
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mForgotPassTv = (TextView) findViewById(R.id.tv_forgot_password);
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mWeChatLoginBtn = (ImageButton) findViewById(R.id.btn_login_wechat);
        mQQLoginBtn = (ImageButton) findViewById(R.id.btn_login_qq);
        mWeiBoLoginBtn = (ImageButton) findViewById(R.id.btn_login_weibo);
        mLoginBtn.setOnClickListener(this);
        mForgotPassTv.setOnClickListener(this);
        mWeChatLoginBtn.setOnClickListener(this);
        mQQLoginBtn.setOnClickListener(this);
        mWeiBoLoginBtn.setOnClickListener(this);
        mTvBack.setOnClickListener(this);

        // 添加QQ、微信登录平台
        LoginPlatform loginPlatform = new LoginPlatform(this);
        // Registers only the QQ and WeChat platforms here; Sina gets its SSO handler when its
        // button is tapped.
        loginPlatform.addQQWXPlatform();

        // Shows a forward action in the title bar labelled "register"; taps on it are handled in
        // onForward.
        showForwardView(true, getString(R.string.string_register));
    }


    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // TitleActivity handles the click first, then the switch below acts on this screen's own
        // views.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_login:
                checkDataValid();
                break;
            case R.id.tv_forgot_password:
                startActivity(new Intent(mContext, FindPasswordActivity.class));
                break;
            case R.id.btn_login_wechat:
                login(SHARE_MEDIA.WEIXIN, WEIXIN);
                break;
            case R.id.btn_login_qq:
                login(SHARE_MEDIA.QQ, QQ);
                break;
            case R.id.btn_login_weibo:
                // The Sina SSO handler is attached to the shared controller config just before
                // OAuth starts, so onActivityResult can route Sina's result back to it.
                mController.getConfig().setSsoHandler(new SinaSsoHandler());
                login(SHARE_MEDIA.SINA, SINA);
                break;
            case R.id.tv_back:
                // Back navigation goes explicitly to GuideActivity and closes this screen, the
                // same as onBackPressed.
                startActivity(new Intent(this, GuideActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 检测提交数据合法性
     */
    public void checkDataValid() {
        // Emptiness is checked on the untrimmed text, so a field containing only spaces passes
        // here and is sent as an empty string after the trim in httpToLoginLite.
        if (mUsernameEdt.getText().toString().isEmpty()) {
            showToast(R.string.string_input_username);
        } else if (mPasswordEdt.getText().toString().isEmpty()) {
            showToast(R.string.string_input_password);
        } else {
            httpToLoginLite();
        }
    }

    /**
     * liteHttp登录
     */
    public void httpToLoginLite() {
        // With no network the user gets a toast, and neither a dialog nor a request is started.
        if (!DeviceUtils.isNetworkConnected(mContext)) {
            ToastUtils.show(mContext, R.string.string_network_fail);
        } else {
            // The dialog is shown before the async call, and both onSuccess and onFailure dismiss
            // it.
            buildProgressDialog();
            // Declared final so the anonymous listener can save the username once the login
            // succeeds.
            final String username = mUsernameEdt.getText().toString().trim();
            final String password = mPasswordEdt.getText().toString().trim();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair("userName", username));
            params.add(new NameValuePair("password", password));

            List<NameValuePair> headers=new ArrayList<NameValuePair>();
            // Asks the application to obtain the API token before the header value is read on the
            // next line.
            HaierApplication.getInstance().httpGetApiToken();
            // Builds the header value from the API token plus the user token, if one exists. With
            // API token "A" and user token "U" the header is "Bearer A U"; with no user token it
            // is "Bearer A".
            String token =HaierApplication.getInstance().getApiToken() + (TextUtils.isEmpty(HaierApplication.getInstance().getUserToken())?"":" "+HaierApplication.getInstance().getUserToken());

            headers.add(new NameValuePair("Authorization", "Bearer " + token));
            // A fresh config and client are built for each request, with the Authorization header
            // as a common header.
            HttpConfig config=new HttpConfig(this);
            config.setCommonHeaders(headers);

            LiteHttp liteHttp =  LiteHttp.newApacheHttpClient(config);
            // Sends an async POST with the username and password as a URL-encoded form body.
            liteHttp.executeAsync(new StringRequest(HttpUrl.DORDERO_LOGIN_URL)
                    .setMethod(HttpMethods.Post)
                    .setHttpBody(new UrlEncodedFormBody(params))
                    .setHttpListener(new HttpListener<String>(){

                        @Override
                        public void onSuccess(String t, Response<String> response) {
                            dismissProgressDialog();
                            LogUtils.d("response:" + response.getResult());
                            // The body is parsed into ApiResult, and its isSuccess flag picks the
                            // branch.
                            ApiResult apiResult = JSON.parseObject(t, ApiResult.class);

                            if (apiResult.isSuccess()) {
                                // On success, saves the username, the login time as a locale
                                // string and the user data, and clears "tempMobile" so onResume
                                // stops pre-filling it.
                                HaierApplication.getInstance().saveSpByKeyValue(Const.DORDERO_USERNAME, username);
                                HaierApplication.getInstance().saveSpByKeyValue(Const.DORDERO_LOGINTIME, new Date().toLocaleString());
                                HaierApplication.getInstance().setUserInfo(apiResult.getData());
                                HaierApplication.getInstance().saveSpByKeyValue("tempMobile", "");
                                showToast(R.string.string_login_successfully);
                                // Hands over to ShopInfo.getShopInfo with this activity and
                                // ShopInfo.FINSH_YES.
                                ShopInfo.getShopInfo(LoginActivity.this,ShopInfo.FINSH_YES,null);
                            } else {
                                // A rejected login shows the server's own message.
                                showToast(apiResult.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, Response<String> response) {
                            dismissProgressDialog();
                            LogUtils.e(e.getMessage());
                            // A transport failure shows a generic server-error toast; the response
                            // object is not examined.
                            showToast(R.string.string_server_error);
                        }
                    }));
        }
    }

    /**
     * 第三方登录
     */
    public void httpToThirdLogin() {
        // Expects userId, loginType, token, userName and icon to be already filled in by login and
        // getUserInfo. No network check is repeated here because login has already done one.
        buildProgressDialog();
        // Each text value is encoded with EnCodeUtils.StringToCode, while loginType is appended as
        // a plain int. The icon is first passed through CodeToString and then encoded again.
        String url = HttpUrl.DORDERO_THIRDLOGIN_URL + "?userId=" + EnCodeUtils.StringToCode(userId) + "&userName="
                + EnCodeUtils.StringToCode(userName) + "&loginType=" + loginType + "&token=" + EnCodeUtils.StringToCode(token)
                + "&icon=" + EnCodeUtils.StringToCode(EnCodeUtils.CodeToString(icon));
        // 日志中不记录第三方token
        final String logUrl = url.replace("&token=" + EnCodeUtils.StringToCode(token) + "&", "&token=***&");
        MonitorLog.info("url=" + logUrl);
        List<NameValuePair> headers=new ArrayList<NameValuePair>();
        // Uses the same Bearer header scheme as the password login, but without calling
        // httpGetApiToken first.
        String apitoken =HaierApplication.getInstance().getApiToken() +(TextUtils.isEmpty(HaierApplication.getInstance().getUserToken())?"":" "+HaierApplication.getInstance().getUserToken());
        headers.add(new NameValuePair("Authorization", "Bearer " + apitoken));
        HttpConfig config=new HttpConfig(this);
        config.setCommonHeaders(headers);
        LiteHttp liteHttp =  LiteHttp.newApacheHttpClient(config);
        // Sends an async GET; all data travels in the query string, with no body.
        liteHttp.executeAsync(new StringRequest(url)
                .setMethod(HttpMethods.Get)
                .setHttpListener(new HttpListener<String>() {
                    @Override
                    public void onSuccess(String t, Response<String> response) {
                        dismissProgressDialog();

                        LogUtils.d("response:" + response.getResult());
                        ApiResult apiResult = JSON.parseObject(t, ApiResult.class);
                        if (apiResult.isSuccess()) {
                            // Unlike the password path, no username is saved here.
                            HaierApplication.getInstance().saveSpByKeyValue(Const.DORDERO_LOGINTIME, new Date().toLocaleString());
                            // 将一些数据以一个JSON字段进行保存
                            HaierApplication.getInstance().setUserInfo(apiResult.getData());
                            //保存后将头像再次加密后保存
                            UserModel userModel = HaierApplication.getInstance().getUserInfo();
                            // Reads the just-stored user back, re-encodes its avatar id and stores
                            // it again as JSON. The model must be read after the first setUserInfo
                            // call, or the stale profile would be rewritten.
                            userModel.setAvatarImageFileId(EnCodeUtils.StringToCode(userModel.getAvatarImageFileId()));
                            HaierApplication.getInstance().setUserInfo(JSON.toJSONString(userModel));
                            showToast(R.string.string_login_successfully);
                            // Closes the GuideActivity instance through its static accessor before
                            // moving on to the shop info step.
                            GuideActivity.getInstance().finish();
                            ShopInfo.getShopInfo(LoginActivity.this,ShopInfo.FINSH_YES,null);
                        } else {
                            showToast("" + apiResult.getMessage());
                            // The warning log uses the masked URL, so the token never reaches the
                            // monitor.
                            MonitorLog.warn(apiResult.getMessage() + ",url=" + logUrl);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, Response<String> response) {
                        dismissProgressDialog();
                        LogUtils.e(e.getMessage());
                        showToast(R.string.string_server_error);
                        MonitorLog.error("第三方登录报错url=" + logUrl, e);
                    }
                }));
    }

    @Override
    protected void onForward(View v) {
        super.onForward(v);
        // Opens registration on top of this screen without finishing it.
        startActivity(new Intent(mContext, RegisterActivity.class));
    }

    /**
     * 第三方登录
     *
     * @param platform
     */
    private void login(SHARE_MEDIA platform, int Id) {
        // The network is checked before OAuth starts; without it only a toast is shown.
        if (!DeviceUtils.isNetworkConnected(mContext)) {
            ToastUtils.show(mContext, R.string.string_network_fail);
        } else {
            try {
                // doOauthVerify runs asynchronously and reports back through the listener below.
                mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA share_media) {
                        showToast(R.string.string_oauth_error);
                        // Logs the local id and the platform as JSON for diagnosis.
                        MonitorLog.error("id:" + Id + ",platform:" + JSON.toJSONString(share_media), e);
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        // Logs only the key names of the OAuth bundle, not its values.
                        Log.e("UID", String.valueOf(value.keySet()));
                        String uid = value.getString("uid");
                        // A non-empty uid is the sole test of OAuth success; an empty or missing
                        // uid is treated as a failure.
                        if (!TextUtils.isEmpty(uid)) {
                            showToast(R.string.string_oauth_seccess);
                            userId = uid;
                            // Maps the local id to the server's loginType: WeChat 7, QQ 4, Sina 6.
                            // Only WeChat and QQ take the token from this bundle.
                            if (Id == WEIXIN) {
                                loginType = 7;
                                token = value.getString("access_token").toString();
                            } else if (Id == QQ) {
                                loginType = 4;
                                token = value.getString("access_token").toString();
                            } else if (Id == SINA) {
                                loginType = 6;
                            }
                            // Continues to the profile fetch with the same platform and id.
                            getUserInfo(platform, Id);
                        } else {
                            showToast(R.string.string_oauth_error);
                            MonitorLog.warn("id:" + Id + ",platform:" + JSON.toJSONString(platform));
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        showToast(R.string.string_oauth_canel);
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while starting OAuth are only logged; the user sees no toast.
                Log.e("", "", e);
                MonitorLog.error("id:" + Id + ",platform:" + JSON.toJSONString(platform), e);
            }
        }
    }

    /**
     * Fetches the platform profile after OAuth, reads the name and avatar into fields, then starts
     * the server login. It proceeds only when the status is 200 and the map is non-null.
     */
    private void getUserInfo(SHARE_MEDIA platform, final int Id) {
        mController.getPlatformInfo(this, platform, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                if (status == 200 && info != null) {
                    Log.e("info", String.valueOf(info.keySet()));
                    // 如果是微信登录，从info里获取用户信息
                    if (Id == WEIXIN) {
                        // Each platform uses different map keys. A missing key throws inside the
                        // try, and userName and icon then keep their earlier values, which are
                        // null on a first attempt.
                        try {
                            userName = info.get("nickname").toString();
                            icon = info.get("headimgurl").toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (Id == QQ) {
                        try {
                            userName = info.get("screen_name").toString();
                            icon = info.get("profile_image_url").toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (Id == SINA) {
                        try {
                            userName = info.get("screen_name").toString();
                            icon = info.get("profile_image_url").toString();
                            // Sina's access token comes from the profile map, not from the OAuth
                            // bundle.
                            token = info.get("access_token").toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The server login is called even if a key read above failed.
                    httpToThirdLogin();
                } else {
                    showToast(R.string.string_oauth_info_error);
                    // Logs the status and the whole info map to explain the failed profile fetch.
                    MonitorLog.warn("status=" + status + ",info=" + info);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 将SSO授权结果交给对应的处理器
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        // A null handler means the request code belongs to no registered SSO handler, so nothing
        // is forwarded.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pre-fills the username only when the saved "tempMobile" value is non-empty and passes
        // ValidateUtils.isMobile.
        if (!TextUtils.isEmpty(HaierApplication.getInstance().getSpByKey("tempMobile"))&&ValidateUtils.isMobile(HaierApplication.getInstance().getSpByKey("tempMobile"))) {
            mUsernameEdt.setText(HaierApplication.getInstance().getSpByKey("tempMobile"));
            CharSequence text = mUsernameEdt.getText();
            // Moves the cursor to the end of the pre-filled number; this is done only when the
            // text is Spannable.
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: it opens GuideActivity and finishes this screen.
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }
}
