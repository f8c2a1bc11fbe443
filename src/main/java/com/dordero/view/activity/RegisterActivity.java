/*
 * Registration screen where the user enters a mobile number, password and SMS captcha, may pick an
 * avatar, and must tick the agreement box. The network calls are chained through mHandler
 * messages: register first verifies the captcha, its success posts CODE_VERIFY_CAPTCHA_SUCCESS,
 * which runs httpToRegister, whose success posts CODE_REGISTER_SUCCESS, which either opens the
 * login screen or uploads the avatar with httpIcon. The captcha button requests a code and starts
 * a 60-second countdown that keeps the button disabled. Avatar picking goes through
 * onActivityResult: a gallery or camera image is cropped, and showPhoto scales, saves and shows
 * the result, leaving its path in pic_path. When the server answers the captcha request or
 * registration with error code 1102, a bottom dialog offers login, password recovery or cancel.
 */
package com.dordero.view.activity;

import android.app.Activity;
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

import com.alibaba.fastjson.JSON;
import com.dordero.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.photo.PickPhotoUtil;
import com.dordero.shunguang.base.photo.ShowPopup;
import com.dordero.shunguang.base.util.ImageLoaderUtils;
import com.dordero.shunguang.base.util.ImageUtils;
import com.dordero.base.util.Code;
import com.dordero.base.util.ValidateUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.io.File;

public class RegisterActivity extends TitleActivity {

    //相机保存路径
    private String cameraPath;
    private LinearLayout mRegisterll;
    private ImageView mAvatarIv;
    private EditText mUsernameEdt;
    private EditText mPasswordEdt;
    private EditText mCaptchaEdt;
    private ImageButton mShowPasswordBtn;
    private LinearLayout mRegisterUaLn;
    private Button mCaptchaBtn;
    private Button mRegisterBtn;
    private CheckBox mAgreeChbox;
    /**
     * True while the password is masked; the show-password button flips it after each switch.
     */
    private boolean isHidden = true;

    //头像本地地址
    private String pic_path;

    /**
     * Message codes handled by mHandler; each must stay distinct so the switch there picks the
     * right step.
     */
    private final int CODE_SELECT_AVATAR_FAIL = 0;
    private final int CODE_VERIFY_CAPTCHA_SUCCESS = 1;
    private final int CODE_REGISTER_SUCCESS = 2;
    private final int CODE_UPLOAD_AVATAR_SUCCESS = 3;

    /**
     * 倒计时
     */
    public CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the remaining whole seconds, so 59000 ms left reads "59秒"; integer division
            // drops the fraction. Disabling on every tick keeps the button off for the whole
            // countdown.
            mCaptchaBtn.setText((millisUntilFinished / 1000) + "秒");
            mCaptchaBtn.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Once the 60 seconds run out, a new code can be requested.
            mCaptchaBtn.setEnabled(true);
            mCaptchaBtn.setText(getString(R.string.string_re_post_captcha));
        }

    };

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching the button after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Built without a Looper argument, so it uses the looper of the thread that creates the
     * activity, and each step of the registration chain runs there in the order it was posted.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_SELECT_AVATAR_FAIL:
                    RegisterActivity.this.showToast(R.string.string_photo_get_error);
                    break;
                case CODE_VERIFY_CAPTCHA_SUCCESS:
                    httpToRegister();
                    break;
                case CODE_REGISTER_SUCCESS:
                    // An empty pic_path means no avatar was chosen, so registration ends here;
                    // otherwise the avatar upload must finish before the screen closes.
                    if (TextUtils.isEmpty(pic_path)) {
                        showToast(R.string.string_register_successfully);
                        RegisterActivity.this.startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                        RegisterActivity.this.finish();
                    } else {
                        httpIcon(pic_path);
                    }
                    break;
                case CODE_UPLOAD_AVATAR_SUCCESS:
                    showToast(R.string.string_register_successfully);
                    // Unlike the no-avatar path, this one returns RESULT_OK with "result" set to
                    // "SUCCESS" to the caller and does not open LoginActivity.
                    setResult(RESULT_OK, new Intent().putExtra("result", "SUCCESS"));
                    finish();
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
        mRegisterll = (LinearLayout) findViewById(R.id.ln_register);
        mAvatarIv = (ImageView) findViewById(R.id.iv_avatar);
        mUsernameEdt = (EditText) findViewById(R.id.edt_username);
        mPasswordEdt = (EditText) findViewById(R.id.edt_password);
        mCaptchaEdt = (EditText) findViewById(R.id.edt_captcha);
        mShowPasswordBtn = (ImageButton) findViewById(R.id.btn_get_password);
        mRegisterUaLn = (LinearLayout) findViewById(R.id.tv_registration_protocol);
        mCaptchaBtn = (Button) findViewById(R.id.btn_captcha);
        mRegisterBtn = (Button) findViewById(R.id.btn_register);
        mAgreeChbox = (CheckBox) findViewById(R.id.ck_agree);
        // Every listener is this activity, so all five views route to onClick below, which tells
        // them apart by view id.
        mAvatarIv.setOnClickListener(this);
        mShowPasswordBtn.setOnClickListener(this);
        mCaptchaBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mRegisterUaLn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // The base class gets each click before the id switch below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_avatar:
                // The camera file name carries the "/time" prefix and the current time string;
                // showPhoto uses the "time" marker to delete this raw shot after resaving it.
                cameraPath = PickPhotoUtil.CAMERA_PATH + "/time" + PickPhotoUtil.getStringToday() + ".jpg";
                ShowPopup pop = new ShowPopup(this, mRegisterll);
                pop.showPhotoWindow(cameraPath);
                break;
            case R.id.btn_captcha:
                // A captcha is requested only for text ValidateUtils accepts as a mobile number.
                if (ValidateUtils.isMobile(mUsernameEdt.getText().toString())) {
                    httpToGetCaptcha();
                } else {
                    showToast(R.string.string_mobile_is_empty);
                }
                break;
            case R.id.btn_register:
                // The checks run in order and the first failing one shows its toast; the captcha
                // is verified only when all fields are filled and the agreement box is ticked.
                if (TextUtils.isEmpty(mUsernameEdt.getText().toString())) {
                    showToast(R.string.string_input_username);
                } else if (TextUtils.isEmpty(mPasswordEdt.getText().toString())) {
                    showToast(R.string.string_input_password);
                } else if (TextUtils.isEmpty(mCaptchaEdt.getText().toString())) {
                    showToast(R.string.string_captcha_not_available);
                } else if (!mAgreeChbox.isChecked()) {
                    showToast(R.string.string_agree_register);
                } else {
                    httpToVerifyCaptcha();
                }
                break;
            case R.id.tv_registration_protocol:
                startHWebViewActivity(HttpUrl.DORDERO_REGISTER_UA_URL);
                break;
            case R.id.btn_get_password:
                // When hidden, switch to plain text and mark the button selected; otherwise mask
                // again. isHidden is flipped afterwards to match.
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
                CharSequence charSequence = mPasswordEdt.getText();
                // The instanceof check guards the cast before the cursor is moved.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;

            default:
                break;
        }
    }


    /**
     * Sends the mobile number by GET; the countdown starts only when the server reports success,
     * error code 1102 opens the login/recover dialog, and any other error shows the server's
     * message.
     */
    public void httpToGetCaptcha() {
        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        params.addQueryStringParameter("mobileNum", mUsernameEdt.getText().toString());
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_CAPTCHA_FOR_REGISTER_URL, params,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LogUtils.i(responseInfo.result.toString());
                        dismissProgressDialog();
                        ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                        if (result.isSuccess()) {
                            timer.start();
                            showToast(R.string.string_captcha_get_success);
                        } else {
                          if (result.getErrorCode()== 1102){
                              showNoFooterDialog();
                          }else {
                              showToast(result.getMessage());

                          }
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
     * On success the progress dialog is left open because the chain goes on; httpToRegister's
     * callbacks dismiss it. Both failure paths dismiss it here.
     */
    public void httpToVerifyCaptcha() {
        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        params.addQueryStringParameter("mobileNum", mUsernameEdt.getText().toString());
        params.addQueryStringParameter("captcha", mCaptchaEdt.getText().toString());
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_CAPTCHA_VERIFY_URL, params,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LogUtils.i(responseInfo.result.toString());
                        ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                        if (result.isSuccess()) {
                            mHandler.sendEmptyMessage(CODE_VERIFY_CAPTCHA_SUCCESS);
                        } else {
                            dismissProgressDialog();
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
     * Builds no progress dialog of its own, since it runs only after httpToVerifyCaptcha has
     * opened one. Success needs both the success flag and a non-empty data string.
     */
    public void httpToRegister() {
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
                if (result.isSuccess() && !TextUtils.isEmpty(result.getData())) {
                    mHandler.sendEmptyMessage(CODE_REGISTER_SUCCESS);
                } else {
                    if (result.getErrorCode() ==1102){
                        showNoFooterDialog();
                    }else {
                        showToast(result.getMessage());
                    }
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
     * 上传图片
     */
    public void httpIcon(final String file) {
        // A failure to open the dialog is only printed, and the upload goes ahead anyway.
        try {
            buildProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.d("file:" + file);
        RequestParams params = ApiUtils.getRequestParams();
        params.addBodyParameter("userName", mUsernameEdt.getText().toString());
        // The avatar goes as the multipart part "imageFile" with type image/jpeg, next to the
        // mobile number sent as userName.
        params.addBodyParameter("imageFile", new File(file), "image/jpeg");

        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_APP_USER_ICON, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.i(responseInfo.result.toString());
                ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                if (result.isSuccess()) {
                    // The data string from the response replaces the cached user info, and the
                    // local file is shown in the avatar view before the final step is posted.
                    HaierApplication.getInstance().setUserInfo(result.getData());
                    ImageLoader.getInstance().displayImage("file://" + file, mAvatarIv, ImageLoaderUtils.getAvatarOption());
                    mHandler.sendEmptyMessage(CODE_UPLOAD_AVATAR_SUCCESS);
                } else {
                    showToast(result.getMessage());
                }

                // Runs after both branches, so the dialog closes whether or not the upload
                // succeeded; any error while closing it is only logged.
                try {
                    dismissProgressDialog();
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e(e.getMessage());
                try {
                    dismissProgressDialog();
                } catch (Exception e1) {
                    LogUtils.e(e.getMessage());
                    e1.printStackTrace();
                }
                showToast(R.string.string_server_error);
            }
        });

    }

    /**
     * Decodes pic_path with 400, 400 as size arguments, deletes the source when its path holds
     * "time", saves the bitmap under a new name from the current time, and points pic_path at that
     * saved file. Any exception leads to the photo-error toast through mHandler.
     */
    private void showPhoto() {
        try {
            String time = PickPhotoUtil.getStringToday();
            Bitmap bitmap = PickPhotoUtil.getBitmapFromFile(pic_path, 400, 400);

            if (pic_path.contains("time")) {
                File delFile = new File(pic_path);
                PickPhotoUtil.deleteFile(delFile);
            }
            pic_path = PickPhotoUtil.saveBmpToSd(bitmap, time);
            ImageLoader.getInstance().displayImage("file://" + pic_path, mAvatarIv, ImageLoaderUtils.getAvatarOption());
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(CODE_SELECT_AVATAR_FAIL);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker or crop, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Code.CODE_REQUEST_IMAGE:
                    // The picker's result list under "select_result" is read and only its first
                    // path is cropped.
                    String path = data.getStringArrayListExtra("select_result").get(0);
                    ImageUtils.cropImageUri(path, this);
                    break;
                case Code.CODE_CROP_IMAGE:

                    ImageUtils.setPicToView(data);
                    // showPhoto then reads the fixed head.jpg under CAMERA_PATH; its name holds no
                    // "time", so it is not deleted there.
                    pic_path = PickPhotoUtil.CAMERA_PATH + "/head.jpg";
                    showPhoto();
                    break;
                // For request code 201 the file at cameraPath becomes pic_path and is sent to
                // cropping.
                case 201:
                    pic_path = cameraPath;
                    ImageUtils.cropImageUri(pic_path, this);
                    break;
                default:
                    break;

            }

        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        //实例状态保存到Bundle
        outState.putInt("IntTest", 1);
        // cameraPath goes under the "StrTest" key that onRestoreInstanceState reads back.
        outState.putString("StrTest", cameraPath);
        super.onSaveInstanceState(outState);
        Log.e("tag", "onSaveInstanceState");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //从Bundle获取值
        // Without this, a camera result after recreation would see a null cameraPath.
        cameraPath = savedInstanceState.getString("StrTest");

    }


    private void showNoFooterDialog() {
        // Not cancelable, so the dialog closes only through the item choices; the labels map to
        // positions 0, 1 and 2 in array order.
        DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setHeader(R.layout.dialog_register_tip_header)
                .setCancelable(false)
                .setGravity(Gravity.BOTTOM)
                .setAdapter(new ArrayAdapter<>(this, R.layout.dialog_register_tip_item, R.id.tv_text, new String[]{"立即登录", "找回密码", "取消"}))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                        // 0 stores the mobile under "tempMobile" and closes registration. 1 stores
                        // it and opens FindPasswordActivity. 2 clears it and dismisses the dialog.
                        switch (position){
                            case 0:
                                HaierApplication.getInstance().saveSpByKeyValue("tempMobile",mUsernameEdt.getText().toString());
                                finish();
                                break;

                            case 1:
                                HaierApplication.getInstance().saveSpByKeyValue("tempMobile",mUsernameEdt.getText().toString());
                                startActivity(new Intent(mContext,FindPasswordActivity.class));

                                break;

                            case 2:
                                HaierApplication.getInstance().saveSpByKeyValue("tempMobile","");
                                dialog.dismiss();
                                break;

                        }
                    }
                })

                .create();
        dialog.show();
    }
}
