/*
 * Hosts an H5 page in an HWebView, with a reload/home error panel and a hidden debug URL bar.
 * onCreate stores the page URL and registers a connectivity receiver that reports to the handler
 * field, and onDestroy unregisters it. Each onResume sets the cookie and reloads the URL. The two
 * inner client classes drive the progress dialog, the error panel and deferred image loading while
 * a page loads. Activity results go to the JS interfaces bound to the view.
 */
package com.dordero.shunguang.view.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.BaseFragment;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.receiver.NetworkReceiver;
import com.dordero.shunguang.base.util.Code;
import com.dordero.shunguang.base.util.Const;
import com.dordero.shunguang.base.util.ToastUtils;
import com.dordero.shunguang.base.widget.HWebView;
import com.dordero.shunguang.base.widget.TabView;
import com.dordero.shunguang.jsapi.JsInterface;
import com.dordero.shunguang.view.activity.MainActivity;
import com.lidroid.xutils.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

public class HWebViewFragment extends  BaseFragment {


    private HWebView mWebView;

    private LinearLayout mLoadErrorLn;
    private TextView mReloadTv;
    private TextView mGoHomeTv;

    private LinearLayout mDebugLn;
    private EditText mUrlEdt;
    private Button mGoBtn;

    /**
     * Static, so every instance shares one value and the most recently created fragment's argument
     * wins.
     */
    public static String WebViewUrl;

    /**
     * Passed to mWebView.bindInterface and walked in onActivityResult; list order decides which
     * interface gets the first chance at a result.
     */
    List<JsInterface> jsInterfaces = new ArrayList<>();

    /**
     * One-shot flag: set when the view is built, then cleared by the chrome client the first time
     * progress reaches 100, so network images are unblocked only once.
     */
    boolean blockLoadingNetworkImage = false;

    private NetworkReceiver networkReceiver;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The native file chooser code is consumed here without being dispatched; every other
        // request code is offered to the JS interfaces.
        switch (requestCode) {
            case Code.CODE_NATIVE_FILE_CHOOSER: {
                break;
            }
            default:
                // hand the result to the first JS interface that accepts it
                for (JsInterface jsInterface : jsInterfaces
                        ) {
                    if (jsInterface.onActivityResult(requestCode, resultCode, data)) {
                        LogUtils.i("activity result handled by " + jsInterface.getClass().getSimpleName());
                        break;
                    }
                }
                break;
        }
    }

    public static HWebViewFragment newInstance(String url) {
        HWebViewFragment fragment = new HWebViewFragment();
        Bundle args = new Bundle();
        args.putString(Const.WEBVIEW_URL,url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing argument leaves the static URL as it was; onResume then falls back to the
            // building page only if it is empty or null.
            WebViewUrl = getArguments().getString(Const.WEBVIEW_URL);
        }
        // The handler field is initialised during construction, so it already exists when it is
        // passed here.
        networkReceiver = new NetworkReceiver(handler);
        mContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.activity_h_webview, container, false);
        mWebView = (HWebView)fragmentView.findViewById(R.id.wv_main);

        mWebView.bindInterface(getActivity(), jsInterfaces);

        mLoadErrorLn = (LinearLayout)fragmentView.findViewById(R.id.ln_load_error_btn);
        mReloadTv = (TextView)fragmentView.findViewById(R.id.tv_reload);
        mGoHomeTv = (TextView)fragmentView.findViewById(R.id.tv_home);
        // The error panel starts visible; onPageStarted hides it as soon as a load begins.
        mLoadErrorLn.setVisibility(View.VISIBLE);
        mReloadTv.setOnClickListener(this);
        mGoHomeTv.setOnClickListener(this);

        blockLoadingNetworkImage = true;
        mWebView.setWebViewClient(new HWebViewClient());
        mWebView.setWebChromeClient(new HWebViewChromeClient());
        mDebugLn = (LinearLayout)fragmentView.findViewById(R.id.ln_debug);
        mUrlEdt  = (EditText)fragmentView.findViewById(R.id.edt_url);
        mGoBtn = (Button)fragmentView.findViewById(R.id.btn_go);

        //隐藏调试栏
        mDebugLn.setVisibility(View.GONE);

        // Loads whatever URL is typed into the debug field, with no validation.
        mGoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                mWebView.loadUrl(mUrlEdt.getText().toString());
            }
        });
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning true consumes the long press, so the WebView's own long-press handling
                // never runs.
                return true;
            }
        });
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the category tab as current in the host activity.
        MainActivity.curFragmentTag = getString(R.string.tab_tab_category);
        LogUtils.d("onResume");
        mWebView.setCookie(WebViewUrl,mContext);
        // Reloads on every resume, not just the first, so returning to this fragment restarts the
        // page.
        mWebView.loadUrl(TextUtils.isEmpty(WebViewUrl) ? HttpUrl.DORDERO_H5_BUILDING : WebViewUrl);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtils.d("onHiddenChanged" + WebViewUrl);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(networkReceiver);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()){
            case R.id.tv_reload: {
                mWebView.reload();
                break;
            }
            case R.id.tv_home: {
                ((TabView.OnTabChangeListener) getActivity()).onTabChange(getString(R.string.tab_tab_home));
                break;
            }
        }
    }


    private class HWebViewClient extends WebViewClient {

        /**
         * Start time of the current load, written in onPageStarted and read in onPageFinished.
         */
        long millis;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When openOutsideSite handles the URL, the load stops here; otherwise it is loaded in
            // this same view. Returning true in both cases skips the WebView's default handling.
            if (mWebView.openOutsideSite(url)) {
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A load that starts at 1000 ms and finishes at 1450 ms is logged as 450ms.
            millis = System.currentTimeMillis();
            mWebView.setVisibility(View.VISIBLE);
            mLoadErrorLn.setVisibility(View.GONE);
            buildProgressDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgressDialog();
            long time = System.currentTimeMillis() - millis;
            LogUtils.i("Page loaded in " + time + "ms");

            //在页面加载完成后显示图片
            if(!mWebView.getSettings().getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }


        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Swaps the page for the error panel; the next onPageStarted, for example after
            // tapping reload, swaps them back.
            mWebView.setVisibility(View.GONE);
            mLoadErrorLn.setVisibility(View.VISIBLE);
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    private class HWebViewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The dialog is dismissed both here and in onPageFinished, whichever comes first.
            if(newProgress>=100) {
                dismissProgressDialog();
                if(blockLoadingNetworkImage) {
                    mWebView.getSettings().setBlockNetworkImage(false);
                    blockLoadingNetworkImage = false;
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Shows the current URL, not the title, in the hidden debug field.
            mUrlEdt.setText(view.getUrl());
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);

        }

        @Override
        public boolean onJsPrompt(final WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);

        }

        @Override
        public boolean onJsConfirm(final WebView view, String url, String message, final JsResult result) {
            return super.onJsConfirm(view,url,message,result);
        }
    }
    /**
     * Receives connectivity messages from NetworkReceiver. Only the no-network state produces user
     * feedback, as a toast; other states are only logged.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Code.NETWORK_RECEIVER: {
                    int netState = msg.getData().getInt("netState");
                    LogUtils.d("NETWORK_RECEIVER:" + netState);
                    switch (netState) {
                        case Code.NET_NONE_STATE: {
                            ToastUtils.show(mContext,"没有网络连接");
                            break;
                        }


                    }
                    break;
                }

            }
        }

    };

}
