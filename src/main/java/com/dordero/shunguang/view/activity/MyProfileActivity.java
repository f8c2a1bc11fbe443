/*
 * Shows the stored user's profile and lets the user change the avatar, nickname, gender, birthday,
 * email or password, or log out. onResume fills the views from the user model held by
 * HaierApplication, so edits made in other activities appear when this screen returns. onClick
 * sends each tapped row to another activity, a date dialog, the photo popup or logout, and most
 * branches first check that a user is stored. Avatar changes pass from onActivityResult (pick or
 * capture, then crop) into upLoad and httpIcon. Gender and birthday changes go to httpUpdate,
 * which on success writes the edited model back to the application.
 */
package com.dordero.shunguang.view.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.ApiManager;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpCallBack;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.model.UserModel;
import com.dordero.shunguang.base.photo.PickPhotoUtil;
import com.dordero.shunguang.base.photo.ShowPopup;
import com.dordero.shunguang.base.util.Code;
import com.dordero.shunguang.base.util.DeviceUtils;
import com.dordero.shunguang.base.util.ImageLoaderUtils;
import com.dordero.shunguang.base.util.ImageUtils;
import com.dordero.shunguang.base.util.ShopInfo;
import com.dordero.shunguang.base.util.ToastUtils;
import com.dordero.shunguang.base.widget.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 个人信息
 */
public class MyProfileActivity extends TitleActivity {

    /**
     * 我的资料L
     */
    private LinearLayout mMyprofilell;

    /**
     * 头像
     */
    private CircleImageView mAvatarIv;
    /**
     * 姓名
     */
    private TextView mTitleNameTv;
    /**
     * 性别
     */
    private RelativeLayout mGenderRl;
    private TextView mGenderTv;
    /**
     * 生日
     */
    private RelativeLayout mBirthdayRl;
    private TextView mBirthdayTv;
    /**
     * 手机号码
     */
    private RelativeLayout mMobileRl;
    private TextView mMobileTv;
    /**
     * 邮箱
     */
    private RelativeLayout mEmailRl;
    private TextView mEmailTv;
    /**
     * 密码
     */
    private RelativeLayout mPasswordRl;
    private TextView mPasswordTv;
    /**
     * 生日选择用的日历
     */
    private Calendar calendar = null;

    /**
     * 退出
     */
    private RelativeLayout mLogoutRl;
    /**
     * 昵称
     */
    private RelativeLayout mNickNameRl;
    private TextView mNickNameTv;

    /**
     * 拍照文件路径
     */
    private String cameraPath;
    /**
     * 待上传图片路径
     */
    private String pic_path;

    /**
     * The layout must be set before initView, because initView looks up every view inside it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        setTitle("我的");
        showBackwardView(true);
        initView();
    }

    /**
     * Registers this activity as the click listener on the avatar and on each row, so every tap
     * reaches onClick; the title name, gender, birthday and other text views get no listener and
     * only display values.
     */
    private void initView() {
        mMyprofilell = (LinearLayout) findViewById(R.id.ll_my_profile);

        mAvatarIv = (CircleImageView) findViewById(R.id.iv_my_avatar);
        mGenderRl = (RelativeLayout) findViewById(R.id.rl_my_gender);
        mBirthdayRl = (RelativeLayout) findViewById(R.id.rl_my_birthday);
        mMobileRl = (RelativeLayout) findViewById(R.id.rl_my_mobile);
        mEmailRl = (RelativeLayout) findViewById(R.id.rl_my_email);
        mPasswordRl = (RelativeLayout) findViewById(R.id.rl_my_password);
        mLogoutRl = (RelativeLayout) findViewById(R.id.rl_my_logout);
        mNickNameRl = (RelativeLayout) findViewById(R.id.rl_my_nickname);

        mAvatarIv.setOnClickListener(this);
        mGenderRl.setOnClickListener(this);
        mBirthdayRl.setOnClickListener(this);
        mMobileRl.setOnClickListener(this);
        mEmailRl.setOnClickListener(this);
        mPasswordRl.setOnClickListener(this);
        mLogoutRl.setOnClickListener(this);
        mNickNameRl.setOnClickListener(this);

        mTitleNameTv = (TextView) findViewById(R.id.tv_my_title_name);

        mGenderTv = (TextView) findViewById(R.id.tv_my_gender);
        mBirthdayTv = (TextView) findViewById(R.id.tv_my_birthday);

        mMobileTv = (TextView) findViewById(R.id.tv_my_mobile);
        mEmailTv = (TextView) findViewById(R.id.tv_my_email);
        mPasswordTv = (TextView) findViewById(R.id.tv_my_password);
        mNickNameTv = (TextView) findViewById(R.id.tv_my_nickname);
    }

    /**
     * Every branch except mobile and password shows a login-missing toast when no user is stored;
     * the password branch opens LoginActivity instead, and the mobile branch does nothing at all.
     */
    @Override
    public void onClick(final View v) {
        NBSEventTrace.onClickEvent(v);
        super.onClick(v);
        // This shared intent is used by the nickname and email branches, which differ only by the
        // "type" extra, 2 or 3, read by MyProfileEditActivity; the password branch replaces it
        // with its own intent.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.iv_my_avatar:
                if (HaierApplication.getInstance().getUserInfo() != null){
                    // The name joins CAMERA_PATH, "/time", the string from getStringToday and
                    // ".jpg". It is kept in instance state and read back by the request code 201
                    // branch of onActivityResult.
                    cameraPath = PickPhotoUtil.CAMERA_PATH + "/time" + PickPhotoUtil.getStringToday()+".jpg";
                    ShowPopup popup = new ShowPopup(this, mMyprofilell);
                    popup.showPhotoWindow(cameraPath);
                }else{
                    ToastUtils.show(mContext, getString(R.string.string_login_no_found));
                }
                break;
            case R.id.rl_my_nickname:
                if (HaierApplication.getInstance().getUserInfo() != null){
                    intent.putExtra("type", 2);
                    intent.setClass(mContext, MyProfileEditActivity.class);
                    // Started without a result; onResume reloads the nickname and email from the
                    // stored user when this screen comes back.
                    startActivity(intent);
                }else{
                    ToastUtils.show(mContext, getString(R.string.string_login_no_found));
                }

                break;
            case R.id.rl_my_gender:
                if (HaierApplication.getInstance().getUserInfo() != null){
                    Intent genderIntent = new Intent(mContext, EditGenderActivity.class);
                    // Started for a result so that the CODE_EDIT_GENDER branch of onActivityResult
                    // can send the chosen value with httpUpdate.
                    startActivityForResult(genderIntent, Code.CODE_EDIT_GENDER);
                }else{
                    ToastUtils.show(mContext, getString(R.string.string_login_no_found));
                }
                break;
            case R.id.rl_my_birthday:
                if (HaierApplication.getInstance().getUserInfo() != null){
                    createDialog();
                }else{
                    ToastUtils.show(mContext, getString(R.string.string_login_no_found));
                }

                break;
            case R.id.rl_my_mobile:
                // Binding opens only when the stored mobile equals the empty string; once a mobile
                // is set, tapping the row does nothing. getMobile must not return null here.
                if (HaierApplication.getInstance().getUserInfo() != null
                        && HaierApplication.getInstance().getUserInfo().getMobile().equals("")) {
                    startActivity(new Intent(this, BindMobileActivity.class));
                }
                break;
            case R.id.rl_my_email:
                if (HaierApplication.getInstance().getUserInfo() != null){
                    intent.putExtra("type", 3);
                    intent.setClass(mContext, MyProfileEditActivity.class);
                    startActivity(intent);
                }else{
                    ToastUtils.show(mContext, getString(R.string.string_login_no_found));
                }

                break;
            case R.id.rl_my_password:
                if (HaierApplication.getInstance().getUserInfo() != null) {
                    intent = new Intent(mContext,
                            EditPasswordActivity.class);
                    startActivity(intent);
                }else{
                   startActivity(new Intent(mContext, LoginActivity.class));
                }

                break;
            case R.id.rl_my_logout:
                // The network is checked before the user, so an offline user sees the network
                // toast even when no user is stored.
                if (!DeviceUtils.isNetworkConnected(this)) {
                    ToastUtils.show(mContext, R.string.string_network_fail);
                }else{
                    if(HaierApplication.getInstance().getUserInfo() != null){
                        httpToLogout();
                    }else{
                        ToastUtils.show(mContext, getString(R.string.string_login_no_found));
                    }
                }
                break;
            default:
                break;

        }

    }

    /**
     * 退出
     */
    public void httpToLogout(){

        // The progress dialog is shown before the request and dismissed first in both callbacks,
        // so it closes whatever the outcome.
        buildProgressDialog();
        ApiManager.getApiManager().httpToLogout(new HttpCallBack() {
            @Override
            public void onSuccess(ApiResult responseObj) {
                dismissProgressDialog();

                // On success the stored user is cleared and both this activity and MainActivity
                // are finished; MainActivity.getInstance must return a live instance at that
                // point. A failed result keeps the user stored and shows the server's message.
                if (responseObj.isSuccess()) {
                    HaierApplication.getInstance().logout();
                    ToastUtils.show(mContext, R.string.string_out_login);
                    finish();
                    MainActivity.getInstance().finish();
                } else {
                    ToastUtils.show(mContext, responseObj.getMessage());
                }
            }

            // Transport failures only log the response text and show a generic server-error toast;
            // the user stays stored.
            @Override
            public void onFailure(HttpException e, String responseString) {
                dismissProgressDialog();
                LogUtils.e(responseString);
                ToastUtils.show(mContext, R.string.string_server_error);
            }
        });

    }

    /**
     * 生日的dialog
     */
    protected void createDialog() {
        // The starting date comes from the birthday text split on "-": parts Y, M and D become
        // year Y, month index M-1 (DatePicker months count from zero) and day D. Empty text, fewer
        // than three parts or a non-numeric part throws, and the catch block falls back to today's
        // date.
        int year = 0;
        int monthOfYear = 0;
        int dayOfMonth = 0;
        try {
            // The calendar is assigned before any parsing so that the catch block can always read
            // today's date from it.
            calendar = Calendar.getInstance();
            String date = mBirthdayTv.getText().toString().trim();
            String[] dates = date.split("-");
            year = Integer.parseInt(dates[0]);
            monthOfYear = Integer.parseInt(dates[1]) - 1;
            dayOfMonth = Integer.parseInt(dates[2]);

            if (0 == monthOfYear) {
                monthOfYear = 12;
                year -= 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // The same listener passed here is also called directly by the OK button below; the flag
        // field decides whether it acts.
        final DatePickerDialog picker = new DatePickerDialog(MyProfileActivity.this, datePickerListener, year, monthOfYear,
                dayOfMonth);
        // The dialog cannot be cancelled by back or outside touches, so it closes only through the
        // two buttons, each of which sets flag.
        picker.setCancelable(false);
        picker.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.app_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            flag = true;
                            DatePicker datePicker;
                            // Below HONEYCOMB the dialog offers no getDatePicker, so the picker is
                            // searched for with findDatePicker, starting from this activity's
                            // window decor view.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                datePicker = findDatePicker((ViewGroup) getWindow()
                                        .getDecorView());
                            } else {
                                datePicker = picker.getDatePicker();
                            }
                            // The picker's current values are handed to the listener. Any
                            // exception here, such as a null picker when the search finds none, is
                            // printed and no update is sent.
                            datePickerListener.onDateSet(datePicker, datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        picker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.app_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing flag makes any later call of the listener a no-op until OK is
                        // pressed again.
                        flag = false;
                    }
                });
        picker.show();
    }

    /**
     * Depth-first search in child order that returns the first DatePicker found, or null when the
     * group is null or holds none.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    /**
     * Set to true by the dialog's OK button and to false by its cancel button; datePickerListener
     * ignores every call while it is false, so only an OK press can lead to an update.
     */
    private Boolean flag = false;

    /**
     * 日期选择器监听事件
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // The chosen date is rebuilt as year, month index plus one and day joined by hyphens,
        // without zero padding; month index 0 becomes 1. A request is sent only when this string
        // differs from the birthday text now shown.
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // 日期改变事件处理
            if (flag) {
                String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                String bir = mBirthdayTv.getText().toString();

                if (!date.equals(bir)) {
                    httpUpdate(1, year + "-"
                            + (monthOfYear + 1) + "-" + dayOfMonth);
                }
            }

        }
    };

    /**
     * Runs every time the screen becomes visible, so values changed in MyProfileEditActivity or
     * EditGenderActivity appear on return. Nothing is refreshed when no user is stored.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (HaierApplication.getInstance().getUserInfo() != null) {
            mTitleNameTv.setText(HaierApplication.getInstance().getUserInfo().getUserName());

            mNickNameTv.setText(HaierApplication.getInstance().getUserInfo().getNickName());
            // 性别
            mGenderTv.setText(HaierApplication.getInstance().getUserInfo().getGender() == 0 ? "保密" :
                    HaierApplication.getInstance().getUserInfo().getGender() == 1 ? "男" : "女");
            mBirthdayTv.setText(HaierApplication.getInstance().getUserInfo().getBirthday());
            // 手机号
            if(HaierApplication.getInstance().getUserInfo().getMobile().equals("")){
                mMobileTv.setText("请绑定手机号！");
            }else{
                mMobileTv.setText(HaierApplication.getInstance().getUserInfo().getMobile());
            }

            mEmailTv.setText(HaierApplication.getInstance().getUserInfo().getEmail());

            // The avatar id from the user model is given to ImageLoader as the image URI, with the
            // avatar display options from ImageLoaderUtils.
            ImageLoader.getInstance().displayImage(HaierApplication.getInstance().getUserInfo().getAvatarImageFileId(), mAvatarIv, ImageLoaderUtils.getAvatarOption());
        }
    }

    /**
     * Posts the user name and the file at the given path, as image/jpeg, to DORDERO_APP_USER_ICON.
     * When offline it only shows a toast. A user must be stored, since the user name is read from
     * it. The progress dialog is shown inside a try block, so a failure to show it does not stop
     * the upload.
     */
    public void httpIcon(final String file) {
        if (!DeviceUtils.isNetworkConnected(mContext)) {
            ToastUtils.show(mContext, R.string.string_network_exception);
        } else {
            try {
                buildProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.d("file:" + file);
            RequestParams params = ApiUtils.getRequestParams();
            params.addBodyParameter("userName", HaierApplication.getInstance().getUserInfo().getUserName());
            params.addBodyParameter("imageFile", new File(file),
                    "image/jpeg");

            ApiUtils
                    .getHttpUtils()
                    .send(HttpRequest.HttpMethod.POST,
                            HttpUrl.DORDERO_APP_USER_ICON, params,
                            new RequestCallBack<Object>() {
                                @Override
                                public void onSuccess(
                                        ResponseInfo<Object> responseInfo) {
                                    LogUtils.i(responseInfo.result.toString());
                                    ApiResult responseObj = JSON
                                            .parseObject(responseInfo.result
                                                    .toString(), ApiResult.class);

                                    if (responseObj.isSuccess()) {
                                        // On success the response data becomes the stored user, so
                                        // fields returned by the server replace the local ones.
                                        HaierApplication.getInstance().setUserInfo(responseObj.getData());
                                        Bitmap bitmap = ImageLoader
                                                .getInstance()
                                                .loadImageSync("file://" + file);
                                        if (bitmap != null) {
                                            mAvatarIv
                                                    .setImageBitmap(bitmap);
                                        }

                                        showToast(R.string.string_success_modify);
                                        // 更新头像
                                        ShopInfo.getShopInfo(
                                                MyProfileActivity.this,
                                                ShopInfo.FINSH_NO,
                                                null);

                                    } else {
                                        showToast(responseObj.getMessage());
                                    }

                                    // The dialog is dismissed after the result is handled in both
                                    // branches; if the first dismiss throws, the catch block tries
                                    // dismissing once more.
                                    try {
                                        dismissProgressDialog();
                                    } catch (Exception e) {
                                        dismissProgressDialog();
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(HttpException e,
                                                      String errorMsg) {
                                    // The error is logged and the dialog dismissed before the
                                    // toast; the stored user and the avatar view stay unchanged.
                                    LogUtils.e(e.getMessage());

                                    try {
                                        dismissProgressDialog();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    showToast(R.string.string_server_error);
                                }
                            });
        }

    }

    /**
     * An id of 1 updates the birthday; any other id updates the gender, with text as the new
     * value. The user name goes in the body, and the token, birthday, gender, nickname and email
     * go in the query string. Unchanged fields are copied from the stored user so that all of them
     * are sent; for example, httpUpdate(2, "1") sends gender 1 together with the stored birthday.
     */
    public void httpUpdate(final int id, final String text) {

        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        params.addBodyParameter("userName", HaierApplication.getInstance().getUserInfo().getUserName());
        params.addQueryStringParameter("token", HaierApplication.getInstance().getUserInfo().getToken());

        if (1 == id) {
            params.addQueryStringParameter("birthday", text);
            params.addQueryStringParameter("gender", HaierApplication.getInstance().getUserInfo().getGender() + "");

        } else {
            params.addQueryStringParameter("birthday", HaierApplication.getInstance().getUserInfo().getBirthday());
            params.addQueryStringParameter("gender", text);

        }

        params.addQueryStringParameter("nickName", HaierApplication.getInstance().getUserInfo().getNickName());
        params.addQueryStringParameter("email", HaierApplication.getInstance().getUserInfo().getEmail());

        ApiUtils
                .getHttpUtils()
                .send(HttpRequest.HttpMethod.POST,
                        HttpUrl.DORDERO_APP_USER_UPDATE, params,
                        new RequestCallBack<Object>() {

                            @Override
                            public void onSuccess(
                                    ResponseInfo<Object> responseInfo) {
                                LogUtils.i(responseInfo.result.toString());
                                // The dialog is dismissed before the response is parsed, so it
                                // closes even if parsing throws.
                                dismissProgressDialog();
                                ApiResult responseObj = JSON.parseObject(
                                        responseInfo.result.toString(),
                                        ApiResult.class);
                                // On success the new value is written to both the view and the
                                // stored model, and the model is saved back to the application as
                                // JSON; on failure nothing local changes.
                                if (responseObj.isSuccess()) {
                                    UserModel userInfo = HaierApplication.getInstance().getUserInfo();

                                    if (1 == id) {
                                        mBirthdayTv.setText(text);
                                        userInfo.setBirthday(text);
                                    } else {
                                        // Uses the same mapping as onResume: "0" shows 保密, "1"
                                        // shows 男 and any other code shows 女. Integer.parseInt
                                        // needs numeric text, which the gender caller supplies.
                                        mGenderTv.setText(text.equals("0") ? "保密" : text.equals("1") ? "男" : "女");
                                        userInfo.setGender(Integer.parseInt(text));
                                    }
                                    // 保存修改过的个人资料
                                    HaierApplication.getInstance().setUserInfo(JSON.toJSONString(userInfo));
                                    showToast(R.string.string_success_modify);

                                } else {
                                    showToast(responseObj.getMessage());
                                }

                            }

                            @Override
                            public void onFailure(HttpException e,
                                                  String errorMsg) {
                                dismissProgressDialog();
                                showToast(R.string.string_server_error);
                            }
                        });
    }

    /**
     * 上传数据
     */
    private void upLoad() {
        // Decodes the picture at pic_path, saves it under today's string as its name and uploads
        // the saved copy. Any exception, such as a null or missing path, posts message 0 to
        // mHandler, which shows the photo error toast.
        try {
            String bmpName = PickPhotoUtil.getStringToday();
            Bitmap icon = PickPhotoUtil.getBitmapFromFile(pic_path, 400, 400);
            // The source file is deleted only when its path contains "com.dordero". The bitmap is
            // already decoded at this point, so the delete does not affect the upload.
            if (pic_path.contains("com.dordero")) {
                PickPhotoUtil.deleteFile(new File(pic_path));
            }

            // pic_path now points to the re-saved copy, so httpIcon uploads that file rather than
            // the source.
            pic_path = PickPhotoUtil.saveBmpToSd(icon, bmpName);

            httpIcon(pic_path);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Handles only message 0, showing the photo error toast; every other message code is ignored.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast(R.string.string_photo_get_error);
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Only RESULT_OK results are handled; cancelled pickers, cameras and editors change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Code.CODE_REQUEST_IMAGE:

                    ArrayList<String> pathList = data
                            .getStringArrayListExtra("select_result");
                    // The first selected path is cropped; the list must be non-empty, or get(0)
                    // throws.
                    String path = pathList.get(0);
                    ImageUtils.cropImageUri(path, this);

                    break;

                case 201:
                    // pic_path takes the capture path kept in cameraPath, which is why cameraPath
                    // is saved with the instance state.
                    pic_path = cameraPath;
                    ImageUtils.cropImageUri(pic_path, this);
                    break;

                case Code.CODE_CROP_IMAGE:
                    // 已经剪切好的图片
                    ImageUtils.setPicToView(data);
                    // upLoad then decodes whatever file is at this fixed path, so a new crop
                    // replaces the previous upload source.
                    pic_path = PickPhotoUtil.CAMERA_PATH + "/head.jpg";

                    upLoad();
                    break;
                case Code.CODE_EDIT_GENDER:
                    // A result without the extra gives -1. A request is sent only when the stored
                    // gender is not -1 and differs from the chosen value.
                    Integer gender = data.getIntExtra("gender", -1);

                    if(HaierApplication.getInstance().getUserInfo().getGender() != -1 && HaierApplication.getInstance().getUserInfo().getGender() != gender){
                        httpUpdate(2, gender + "");
                    }

                    break;
                default:
                    break;
            }
        }

    }


    /**
     * cameraPath is saved under "StrTest" so that a capture result can still find its file if the
     * activity is recreated; the key must match the one read in onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("IntTest", 1);
        outState.putString("StrTest", cameraPath);
        super.onSaveInstanceState(outState);
        Log.e("tag", "onSaveInstanceState");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.getInt("IntTest");
        // Restores the capture path before any pending result is handled in onActivityResult.
        cameraPath = savedInstanceState.getString("StrTest");
    }

    @Override
    protected void onDestroy() {
        // Any exception from dismissing the dialog is printed and ignored, so super.onDestroy
        // still runs.
        try {
            dismissProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
