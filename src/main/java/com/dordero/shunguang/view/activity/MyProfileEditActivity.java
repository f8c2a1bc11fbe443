/*
 * Edits one field of the cached user's profile (user name, nickname or email, picked by the
 * integer "type" extra) in a single text box and saves it to the server. onCreate reads the cached
 * user, wires a clear button and a text watcher that gates the save action, then initData fills in
 * the hint, text, title and length limit. Saving goes through goBack, which for nickname and email
 * finishes without a request when the text equals the stored value. Otherwise httpUpdate posts the
 * profile, with setParams putting the edited text in place of one stored field. On success the
 * application's cached user is updated and stored again as JSON.
 */
package com.dordero.shunguang.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.model.UserModel;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class MyProfileEditActivity extends TitleActivity {
    private EditText mNicknameEdt;
    private Button mDelBtn;
    private UserModel mUser = null;
    /**
     * Selects the edited field: 1 user name, 2 nickname, 3 email; any other value matches no case
     * in initData, so the box stays empty and the title is left unchanged.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile_edit);
        mUser = HaierApplication.getInstance().getUserInfo();
        type = getIntent().getExtras().getInt("type", 0);
        mNicknameEdt = (EditText) findViewById(R.id.edt_nick);
        mDelBtn = (Button) findViewById(R.id.btn_del);
        mDelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                mNicknameEdt.setText("");
            }
        });
        showForwardView(true, getString(R.string.app_save));
        // The watcher is attached before initData runs below, so the prefill also fires
        // afterTextChanged.
        mNicknameEdt.addTextChangedListener(watcher);
        // Save stays disabled until the watcher sees text it accepts.
        disableForward();
        initData();
    }

    private void initData() {
        // This runs once, in onCreate, so an unsaved edit stays when the screen returns.
        switch (type) {
            case 1:// 用户名
                mNicknameEdt.setHint(R.string.string_input_user_name);
                if (mUser != null)
                    mNicknameEdt.setText(mUser.getUserName());
                setTitle(getString(R.string.string_username));
                break;
            case 2:// 昵称
                mNicknameEdt.setHint(R.string.string_input_nickname);
                if (mUser != null)
                    mNicknameEdt.setText(mUser.getNickName());
                setTitle(getString(R.string.string_text_nickname));
                // The filter is installed after the prefill, so a longer stored nickname shows in
                // full.
                setEditMax(8);
                mNicknameEdt.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 3:// 邮件
                mNicknameEdt.setHint(R.string.string_input_email);
                if (mUser != null)
                    mNicknameEdt.setText(mUser.getEmail());
                setTitle(getString(R.string.string_text_email));
                setEditMax(30);
                break;
        }
    }

    /**
     * Replaces every filter already on the box with one LengthFilter, which limits new input; for
     * example, with a limit of 8 a ninth typed character is dropped.
     */
    private void setEditMax(int length) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(length);
        mNicknameEdt.setFilters(filters);
    }

    private TextWatcher watcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Save is enabled only while the box is the input method target and holds at least one
        // character, so clearing it with the delete button disables save again.
        public void afterTextChanged(Editable s) {
            if (mNicknameEdt.isInputMethodTarget()) {
                if (s.toString().length() > 0) {
                    enableForward();
                } else {
                    disableForward();
                }
            } else {
                disableForward();
            }

        }
    };

    /**
     * Reads the token, birthday and gender from mUser, so a cached user must exist when this runs.
     * The user name goes in as a body parameter and the rest as query parameters.
     */
    public void httpUpdate() {
        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        params.addQueryStringParameter("token", mUser.getToken());
        params.addBodyParameter("userName", mUser.getUserName());
        params.addQueryStringParameter("birthday", mUser.getBirthday());
        params.addQueryStringParameter("gender", "" + mUser.getGender());
        setParams(params);
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_APP_USER_UPDATE, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.i(responseInfo.result.toString());
                dismissProgressDialog();
                // The body is parsed only into ApiResult, and only its success flag and message
                // are used.
                ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                if (result.isSuccess()) {
                    showToast(R.string.string_success_modify);
                    // The application's current user is read again here rather than mUser, and
                    // only the field for type 2 or 3 is overwritten before it is serialized and
                    // stored.
                    UserModel user = HaierApplication.getInstance().getUserInfo();
                    if (type == 2)
                        user.setNickName(mNicknameEdt.getText().toString());
                    else if (type == 3)
                        user.setEmail(mNicknameEdt.getText().toString());
                    HaierApplication.getInstance().setUserInfo(JSON.toJSONString(user));
                    finish();
                } else {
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

    @Override
    protected void onForward(View forwardView) {
        goBack();
    }

    /**
     * Comparing with the stored value avoids a request when nothing changed.
     */
    private void goBack() {
        String res = mNicknameEdt.getText().toString();
        if (type == 2) {
            if (res.equals(mUser.getNickName())) {
                finish();
            } else {
                httpUpdate();
            }
        } else if (type == 3) {
            if (res.equals(mUser.getEmail())) {
                finish();
            } else {
                if (containsAny(res, "@") && containsAny(res, ".")) {
                    httpUpdate();
                } else {
                    showToast(R.string.string_email_error);
                }
            }
        }

    }

    /**
     * For nickname edits the stored email is sent with the new nickname. For the fallback branch
     * the stored nickname is sent with the new email, so the field that was not edited keeps its
     * stored value on the server.
     */
    private void setParams(RequestParams params) {
        if (type == 1)
            params.addQueryStringParameter("nickName", mNicknameEdt.getText().toString());
        else if (type == 2) {
            params.addQueryStringParameter("nickName", mNicknameEdt.getText().toString());
            params.addQueryStringParameter("email", mUser.getEmail());
        } else {
            params.addQueryStringParameter("nickName", mUser.getNickName());
            params.addQueryStringParameter("email", mNicknameEdt.getText().toString());
        }
    }

    /**
     * Tests for searchChars as one contiguous substring, not for any of its characters; with the
     * single-character arguments used in goBack the two are the same.
     */
    private static boolean containsAny(String str, String searchChars) {
        return str.contains(searchChars);
    }
}
