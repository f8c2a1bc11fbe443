/*
 * Edits one field of the cached user's profile in a single text box, with the field picked by the
 * "type" intent extra (1 user name, 2 nickname, 3 email). onCreate takes the cached user from the
 * application object, wires the clear button, adds a watcher that toggles the save button, and
 * then fills the box through initData. Save goes through goBack: unchanged text just closes the
 * screen, while a changed nickname, or an email holding "@" and ".", is sent by httpUpdate.
 * httpUpdate merges the edited value with the other fields of the cached user through setParams.
 * On server success it writes the new value into the cached user, stores it back as JSON and
 * closes.
 */
package com.dordero.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.dordero.R;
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

    /**
     * 1--用户名，2--昵称，3--邮箱
     */
    int type;

    private Button mDelBtn;
    private EditText mNicknameEdt;
    /**
     * Snapshot taken in onCreate; goBack compares the box against it, and httpUpdate reads the
     * token, user name, birthday, gender and the untouched field from it.
     */
    private UserModel mUser = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile_edit);
        mUser = HaierApplication.getInstance().getUserInfo();
        // A missing "type" key gives 0, and with 0 or any value outside 1 to 3 initData's switch
        // matches no case, so hint, title and text stay as the layout set them.
        type = getIntent().getExtras().getInt("type", 0);
        mNicknameEdt = (EditText) findViewById(R.id.edt_nick);
        mDelBtn = (Button) findViewById(R.id.btn_del);
        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Emptying the box fires the watcher, which disables save because the length is
                // now 0.
                mNicknameEdt.setText("");
            }
        });

        showForwardView(true, getString(R.string.app_save));
        // The watcher is added before initData runs below, so it also sees the prefilled
        // text. It enables save only if the field is the input method target at that moment.
        mNicknameEdt.addTextChangedListener(watcher);

        // Save starts disabled; initData's setText fires the watcher again, which leaves it
        // disabled unless the box is already the input method target.
        disableForward();
        initData();
    }


    /**
     * This runs once, in onCreate, and fills the text from mUser, so an unsaved edit stays when
     * the screen comes back.
     */
    private void initData() {
        switch (type) {
            case 1:
                mNicknameEdt.setHint(R.string.string_input_user_name);
                if (mUser != null)
                    mNicknameEdt.setText(mUser.getUserName());
                setTitle(getString(R.string.string_username));
                break;
            case 2:
                mNicknameEdt.setHint(R.string.string_input_nickname);
                if (mUser != null)
                    mNicknameEdt.setText(mUser.getNickName());
                setTitle(getString(R.string.string_text_nickname));
                // The LengthFilter applies to later edits; the text set just above is not filtered
                // again, so a longer stored nickname still shows in full.
                setEditMax(8);
                // Replaces whatever input type the layout gave the box with the plain text class.
                mNicknameEdt.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 3:
                mNicknameEdt.setHint(R.string.string_input_email);
                if (mUser != null)
                    mNicknameEdt.setText(mUser.getEmail());
                setTitle(getString(R.string.string_text_email));
                setEditMax(30);
                break;
        }
    }

    /**
     * Replaces every filter on the box with a single length cap.
     */
    private void setEditMax(int length) {
        InputFilter[] filters = {new InputFilter.LengthFilter(length)};
        mNicknameEdt.setFilters(filters);
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both conditions are needed: typing "a" while the box has input focus enables save,
            // and deleting back to "" disables it.
            if (mNicknameEdt.isInputMethodTarget()
                    && s.toString().length() > 0) {
                enableForward();
            } else {
                disableForward();
            }
        }
    };

    /**
     * Sends a POST with token, birthday and gender as query parameters and userName in the body;
     * setParams adds nickName and email. Both callbacks dismiss the progress dialog opened here.
     */
    public void httpUpdate() {
        buildProgressDialog();
        RequestParams params = ApiUtils.getRequestParams();
        params.addQueryStringParameter("token", mUser.getToken());
        params.addBodyParameter("userName", mUser.getUserName());
        params.addQueryStringParameter("birthday", mUser.getBirthday());
        // Concatenating with "" turns the gender value into its string form for the query
        // parameter.
        params.addQueryStringParameter("gender", mUser.getGender() + "");
        setParams(params);

        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_APP_USER_UPDATE, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.i(responseInfo.result.toString());
                dismissProgressDialog();
                ApiResult result = JSON.parseObject(responseInfo.result.toString(), ApiResult.class);
                if (result.isSuccess()) {
                    showToast(R.string.string_success_modify);
                    // Reads the user from the application again rather than using mUser, changes
                    // only the nickname or email, and then replaces the cached user with its JSON
                    // form.
                    UserModel user = HaierApplication.getInstance().getUserInfo();
                    if (type == 2) {
                        user.setNickName(mNicknameEdt.getText().toString());
                    } else if (type == 3) {
                        user.setEmail(mNicknameEdt.getText().toString());
                    }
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
    protected void onForward(View view) {
        goBack();
    }

    private void goBack() {
        String text = mNicknameEdt.getText().toString();
        if (type == 2) {
            if (text.equals(mUser.getNickName())) {
                finish();
            } else {
                httpUpdate();
            }
        } else if (type == 3) {
            if (text.equals(mUser.getEmail())) {
                finish();
            } else if (containsAny(text, "@") && containsAny(text, ".")) {
                httpUpdate();
            } else {
                showToast(R.string.string_email_error);
            }
        }
    }

    /**
     * For types 2 and 3 the server gets both nickName and email: the edited one from the box and
     * the other from mUser, so the untouched field is sent with its stored value. For type 1 the
     * box text goes under nickName.
     */
    private void setParams(RequestParams params) {
        if (type == 1) {
            params.addQueryStringParameter("nickName", mNicknameEdt.getText().toString());
        } else if (type == 2) {
            params.addQueryStringParameter("nickName", mNicknameEdt.getText().toString());
            params.addQueryStringParameter("email", mUser.getEmail());
        } else {
            params.addQueryStringParameter("nickName", mUser.getNickName());
            params.addQueryStringParameter("email", mNicknameEdt.getText().toString());
        }
    }

    /**
     * Plain substring test: true when source contains the whole searchChars string, so with
     * one-character arguments it means "has this character".
     */
    private static boolean containsAny(String source, String searchChars) {
        if (source.contains(searchChars)) {
            return true;
        }
        return false;
    }
}
