/*
 * Gives tab fragments three helpers: a context captured on attach, one reusable blocking progress
 * dialog, and a shortcut that opens a URL in HWebviewActivity. The onClick here does nothing, so
 * subclasses override it to react to clicks.
 */
package com.dordero.shunguang.base.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dordero.shunguang.base.util.Const;
import com.dordero.shunguang.base.widget.SFProgrssDialog;
import com.dordero.shunguang.view.activity.HWebviewActivity;

/**
 * Base for the tab fragments, with the same helpers as BaseActivity.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;
    protected SFProgrssDialog mProgressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The helpers below rely on this context; it is null before onAttach, so they must not be
        // called earlier.
        mContext = context;
    }

    @Override
    public void onClick(View v) {
    }

    public void buildProgressDialog() {
        // The dialog is created once and then reused. Each time it is shown, its message is reset
        // to empty and it is made non-cancelable.
        if (mProgressDialog == null) {
            mProgressDialog = SFProgrssDialog.createProgrssDialog(mContext);
        }
        mProgressDialog.setMessage("");
        mProgressDialog.show();
        mProgressDialog.setCancelable(false);
    }

    public void dismissProgressDialog() {
        // Does nothing if no dialog was ever built.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 打开webview
     */
    public void startHWebViewActivity(String URL) {
        Intent intent = new Intent(mContext, HWebviewActivity.class);
        // The URL travels as an extra under Const.WEBVIEW_URL, which is the key the web view
        // activity reads.
        intent.putExtra(Const.WEBVIEW_URL, URL);
        startActivity(intent);
    }
}
