/*
 * Lets a signed-in user change their password by typing the old password, the new one and a
 * confirmation. One shared TextWatcher keeps a character count for each field and enables the
 * title bar's save action only while all three counts are above zero. Pressing save runs
 * onForward, which checks the trimmed fields, and only then savePassword. savePassword POSTs the
 * session token, user name, old and new password. On success it calls the application's logout and
 * closes the screen; on any other result it shows a toast and leaves the screen open.
 */
package com.dordero.shunguang.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class EditPasswordActivity extends TitleActivity {

    private EditText mOldPasswordEdt;
    private EditText mNewPasswordEdt;
    private EditText mConfirmPasswordEdt;

    /**
     * Not read or written by the rest of this class.
     */
    private boolean isOK = false;
    /**
     * Untrimmed character counts of the old, new and confirm fields, kept only by the watcher.
     * Each starts at 0 so the save action begins disabled.
     */
    private Integer oldLength = 0;
    private Integer newLength = 0;
    private Integer confirmLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_edit_password);

        setTitle(getString(R.string.string_update_password));

        mOldPasswordEdt = (EditText) findViewById(R.id.edt_old_password);
        mNewPasswordEdt = (EditText) findViewById(R.id.edt_new_password);
        mConfirmPasswordEdt = (EditText) findViewById(R.id.edt_confirm_new_password);

        showForwardView(true, getString(R.string.app_save));


        // The same watcher instance is attached to all three fields, so afterTextChanged must work
        // out which field changed by comparing Editable references.
        mOldPasswordEdt.addTextChangedListener(watcher);
        mNewPasswordEdt.addTextChangedListener(watcher);
        mConfirmPasswordEdt.addTextChangedListener(watcher);
        // The watcher has not fired yet and all counts are 0, so the save action starts disabled
        // to match its rule.
        disableForward();
    }

    @Override
    protected void onForward(View forwardView) {

        // The watcher counts untrimmed text, but these checks trim it. A field holding only spaces
        // therefore enables save yet is rejected here. The checks run in field order, and only the
        // first failure is shown.
        if (TextUtils.isEmpty(mOldPasswordEdt.getText().toString().trim())) {
            ToastUtils.show(mContext, getString(R.string.string_update_input_old_password));
            return;
        }

        if (TextUtils.isEmpty(mNewPasswordEdt.getText().toString().trim())) {
            ToastUtils.show(mContext, getString(R.string.string_update_input_new_password));
            return;
        }

        if (TextUtils.isEmpty(mConfirmPasswordEdt.getText().toString().trim())) {
            ToastUtils.show(mContext, getString(R.string.string_update_input_confirm_password));
            return;
        }

        // The trimmed values are compared, so "abc " and "abc" count as equal and the trimmed new
        // password is the one sent.
        if (!TextUtils.equals(mConfirmPasswordEdt.getText().toString().trim(), mNewPasswordEdt.getText().toString().trim())) {
            ToastUtils.show(mContext, getString(R.string.string_update_input_password_different));
            return;
        }

        savePassword();
    }


    private void savePassword() {
        // The progress dialog opened here is dismissed in both onSuccess and onFailure, so each
        // path through the request closes it once.
        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        params.addBodyParameter("token", HaierApplication.getInstance().getUserToken());
        params.addBodyParameter("userName", HaierApplication.getInstance().getUserName());
        params.addBodyParameter("oldPassword", mOldPasswordEdt.getText().toString().trim());
        params.addBodyParameter("password", mNewPasswordEdt.getText().toString().trim());

        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_UPDATE_PASS, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d(responseInfo.result.toString());
                dismissProgressDialog();
                // The raw response text is parsed with fastjson into ApiResult. Its isSuccess flag
                // picks the branch, and getMessage supplies the server's error text.
                ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                if (result.isSuccess()) {
                    showToast(getString(R.string.string_success_modify));
                    // After a successful change the app's logout is called before the screen
                    // finishes.
                    HaierApplication.getInstance().logout();
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e(s);
                dismissProgressDialog();
                // Transport failures show a generic server error rather than the library's
                // message, which is only logged.
                showToast(getString(R.string.string_server_error));
            }
        });

    }


    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // One watcher serves all three fields, so the new length is credited to the field
            // whose text it is, whether or not that field has the input method.
            if (s == mOldPasswordEdt.getText()) {
                oldLength = s.toString().length();//对第一个输入框进行监听
            } else if (s == mNewPasswordEdt.getText()) {
                newLength = s.toString().length();
            } else if (s == mConfirmPasswordEdt.getText()) {
                confirmLength = s.toString().length();
            }

            // Save is enabled only when every field holds at least one character. For example,
            // counts old=4, new=6, confirm=0 keep it disabled until the confirm field gets text.
            if (oldLength > 0 && newLength > 0 && confirmLength > 0) {
                enableForward();
            } else {
                disableForward();

            }
        }
    };


}
