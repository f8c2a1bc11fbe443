/*
 * Hosts one HWebView page. onCreate wires the JS interfaces, a client that handles links and load
 * errors, and a chrome client that unblocks network images at full progress, then sets cookies and
 * loads the URL from the intent. On a load error the page is swapped for an error panel. Its
 * reload button restores the page and its home button closes the activity.
 */
package com.dordero.shunguang.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.BaseActivity;
import com.dordero.shunguang.base.util.Const;
import com.dordero.shunguang.base.widget.HWebView;
import com.dordero.shunguang.jsapi.JsInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the page given in the extra "com.galdarix.webview.url" with the hdk JS bridge. Activity
 * results go to the JS interfaces, the first that accepts one ends the hand-over.
 */
public class HWebviewActivity extends BaseActivity implements View.OnClickListener {

    private HWebView mWebView;
    private View mLoadErrorLn;
    /**
     * Passed to bindInterface; onActivityResult walks it in list order.
     */
    private List<JsInterface> jsInterfaces = new ArrayList<JsInterface>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h_webview);
        mWebView = (HWebView) findViewById(R.id.wv_main);
        mLoadErrorLn = findViewById(R.id.ln_load_error_btn);
        mLoadErrorLn.setVisibility(View.GONE);
        findViewById(R.id.ln_debug).setVisibility(View.GONE);
        findViewById(R.id.tv_reload).setOnClickListener(this);
        findViewById(R.id.tv_home).setOnClickListener(this);
        mWebView.bindInterface(this, jsInterfaces);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that openOutsideSite takes are not loaded here; every other link loads in
                // this same WebView.
                if (mWebView.openOutsideSite(url)) {
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the page and shows the error panel; the tv_reload click reverses both
                // before reloading.
                mWebView.setVisibility(View.GONE);
                mLoadErrorLn.setVisibility(View.VISIBLE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 页面加载完成后再加载网络图片
                if (newProgress >= 100) {
                    mWebView.getSettings().setBlockNetworkImage(false);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        String url = getIntent().getStringExtra(Const.WEBVIEW_URL);
        // Cookies are set for the URL before the load, so the first request carries them.
        mWebView.setCookie(url, this);
        mWebView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reload:
                mWebView.setVisibility(View.VISIBLE);
                mLoadErrorLn.setVisibility(View.GONE);
                mWebView.reload();
                break;
            case R.id.tv_home:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Interfaces after the one that returns true never see the result; if none accepts it, it
        // is dropped.
        for (JsInterface jsInterface : jsInterfaces) {
            if (jsInterface.onActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }
    }
}
