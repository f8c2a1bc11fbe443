/*
 * Lets a logged-in user change their password from three fields: old, new and confirm. One shared
 * TextWatcher keeps a length counter per field and enables the title bar's Save action only while
 * all three counters are above zero. onForward then checks the trimmed values in a fixed order and
 * calls savePassword only when every check passes. savePassword posts the old and new password
 * with the stored token and user name. On a successful result it logs the user out and closes the
 * screen; otherwise it shows the server's message or a generic server error.
 */
package com.dordero.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.dordero.R;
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

/**
 * 个人中心－修改密码
 */
public class EditPasswordActivity extends TitleActivity {
    private EditText mOldPasswordEdt;
    private EditText mNewPasswordEdt;
    private EditText mConfirmPasswordEdt;
    private boolean isOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_edit_password);
        setTitle(getString(R.string.string_update_password));

        mOldPasswordEdt = (EditText) findViewById(R.id.edt_old_password);
        mNewPasswordEdt = (EditText) findViewById(R.id.edt_new_password);
        mConfirmPasswordEdt = (EditText) findViewById(R.id.edt_confirm_new_password);

        showForwardView(true, getString(R.string.app_save));
        mOldPasswordEdt.addTextChangedListener(watcher);
        mNewPasswordEdt.addTextChangedListener(watcher);
        mConfirmPasswordEdt.addTextChangedListener(watcher);
        // Save starts disabled because all three fields start empty. The watcher enables it once
        // each field holds text.
        disableForward();
    }

    /**
     * Last seen length of each field, kept by afterTextChanged. They start at 0 to match the empty
     * fields, so Save stays disabled until every field has been typed into.
     */
    private Integer oldLength = 0;
    private Integer newLength = 0;
    private Integer confirmLength = 0;
    /**
     * One watcher serves all three fields, so afterTextChanged tells them apart by which field's
     * text has changed, with or without focus.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This compares by reference, so a branch matches only when s is the very Editable
            // returned by that field's getText; the counters of the other two fields keep their
            // last values.
            if (s == mOldPasswordEdt.getText()) {
                // This counts the untrimmed text, so a field holding only spaces counts as filled.
                // For example, "  " gives length 2 and can enable Save, but onForward's trimmed
                // check then shows the old-password toast instead of saving.
                oldLength = s.toString().length();
            } else if (s == mNewPasswordEdt.getText()) {
                newLength = s.toString().length();
            } else if (s == mConfirmPasswordEdt.getText()) {
                confirmLength = s.toString().length();
            }

            // This is re-evaluated after every edit, so clearing any one field disables Save again
            // even if the other two are filled.
            if (oldLength > 0 && newLength > 0 && confirmLength > 0) {
                enableForward();
            } else {
                disableForward();
            }
        }
    };

    @Override
    protected void onForward(View forwardView) {
        // The checks run in order and only the first failing one shows a toast, so an empty old
        // password hides every later problem. Each check uses trimmed text.
        if (TextUtils.isEmpty(mOldPasswordEdt.getText().toString().trim())) {
            ToastUtils.show(mContext, getString(R.string.string_update_input_old_password));
        } else if (TextUtils.isEmpty(mNewPasswordEdt.getText().toString().trim())) {
            ToastUtils.show(mContext, getString(R.string.string_update_input_new_password));
        } else if (TextUtils.isEmpty(mConfirmPasswordEdt.getText().toString().trim())) {
            ToastUtils.show(mContext, getString(R.string.string_update_input_confirm_password));
        } else if (!TextUtils.equals(mConfirmPasswordEdt.getText().toString().trim(),
                mNewPasswordEdt.getText().toString().trim())) {
            // The confirm and new values must match after trimming. For example, "abc " and "abc"
            // count as equal.
            ToastUtils.show(mContext, getString(R.string.string_update_input_password_different));
        } else {
            savePassword();
        }
    }

    /**
     * A progress dialog opens before the request, and both callbacks dismiss it. The passwords are
     * sent trimmed, the same way they were validated.
     */
    private void savePassword() {
        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        params.addBodyParameter("token", HaierApplication.getInstance().getUserToken());
        params.addBodyParameter("userName", HaierApplication.getInstance().getUserName());
        params.addBodyParameter("oldPassword", mOldPasswordEdt.getText().toString().trim());
        params.addBodyParameter("password", mNewPasswordEdt.getText().toString().trim());
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_UPDATE_PASS, params,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LogUtils.d(responseInfo.result.toString());
                        dismissProgressDialog();
                        // The response body is parsed as an ApiResult, and only its isSuccess flag
                        // decides which branch runs.
                        ApiResult result = JSON.parseObject(responseInfo.result.toString(),
                                ApiResult.class);
                        if (result.isSuccess()) {
                            showToast(getString(R.string.string_success_modify));
                            // After a successful change, the session is dropped before the screen
                            // closes, so the old login is not reused.
                            HaierApplication.getInstance().logout();
                            finish();
                        } else {
                            showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e(msg);
                        dismissProgressDialog();
                        showToast(getString(R.string.string_server_error));
                    }
                });
    }
}
