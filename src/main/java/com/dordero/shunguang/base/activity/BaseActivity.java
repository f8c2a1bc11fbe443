/*
 * Serves as a shared base for screens. On creation it stores itself as mContext and registers with
 * the application singleton. It reports each resume and pause to the analytics agent and offers
 * toast, blocking progress dialog and web-page launch helpers. Both buildProgressDialog variants
 * share one dialog instance, created on first use, and onPause dismisses it unless the activity is
 * finishing.
 */
package com.dordero.shunguang.base.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.util.Const;
import com.dordero.shunguang.base.util.ToastUtils;
import com.dordero.shunguang.base.widget.SFProgrssDialog;
import com.dordero.shunguang.view.activity.HWebviewActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and null before that, so showToast(String) and startHWebViewActivity
     * need onCreate to have run.
     */
    protected Context mContext;
    /**
     * One toast is kept for resource-id messages, so repeated calls change its text instead of
     * stacking new toasts.
     */
    protected Toast mToast;
    /**
     * Created on the first buildProgressDialog call and reused for the rest of the activity's
     * life.
     */
    protected SFProgrssDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs on every creation, including re-creation after a configuration change.
        HaierApplication.getInstance().addActivity(this);
    }

    public void showToast(int strId) {
        // -1 means no message, and nothing is shown.
        if (strId != -1) {
            // The first call with a non-empty string builds the toast, and later calls only swap
            // its text: showToast(a) then showToast(b) shows one toast whose text changes from a
            // to b.
            if (mToast == null && getString(strId) != null && !getString(strId).equals("")) {
                mToast = Toast.makeText(this, getString(strId), Toast.LENGTH_SHORT);
            } else {
                mToast.setText(getString(strId));
            }
            mToast.show();
        }
    }

    public void showToast(String msg) {
        // Null messages are dropped, and display goes through ToastUtils, not mToast.
        if (msg != null) {
            ToastUtils.show(mContext, msg);
        }

    }

    public void buildProgressDialog() {

        if (mProgressDialog == null) {
            mProgressDialog = SFProgrssDialog.createProgrssDialog(this);
        }

        if (mProgressDialog != null) {

            // The reused dialog may still hold a message from an earlier buildProgressDialog(rid)
            // call, so it is cleared here.
            mProgressDialog.setMessage("");
            mProgressDialog.show();
            // The dialog is not cancelable, so back cannot close it; it ends only through
            // dismissProgressDialog, directly or from onPause.
            mProgressDialog.setCancelable(false);
        }
    }

    public void buildProgressDialog(int rid) {

        if (mProgressDialog == null) {
            mProgressDialog = SFProgrssDialog.createProgrssDialog(this);
        }

        if (mProgressDialog != null) {
            mProgressDialog.setMessage(getString(rid));
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
        }
    }

    public void dismissProgressDialog() {

        // Skipped while the activity is finishing.
        if (mProgressDialog != null && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Each resume report is matched by a pause report in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause, so an open dialog comes down whenever the activity leaves the
        // foreground, unless it is finishing.
        dismissProgressDialog();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 打开webview
     */
    public void startHWebViewActivity(String URL) {
        // The URL is passed as-is under the Const.WEBVIEW_URL key.
        Intent intent = new Intent(mContext, HWebviewActivity.class);
        intent.putExtra(Const.WEBVIEW_URL, URL);
        startActivity(intent);
    }

    /**
     * 设置状态栏透明
     */

    @TargetApi(Build.VERSION_CODES.KITKAT) private void initWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
