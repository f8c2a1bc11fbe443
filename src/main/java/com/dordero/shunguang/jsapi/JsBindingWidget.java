/*
 * Exposes native alert, confirm and prompt dialogs, sharing, toasts, clipboard copy and image
 * saving to page JavaScript running in an HWebView. Finished operations are reported back to the
 * page by loading the hdk.fireResult script that the parent class builds. Confirm and prompt hand
 * the value set by the pressed button, or by cancelling, to the calling script through a
 * BlockingExecutor. share stores the page's callback id and starts ShareActivity, so the host
 * activity must forward its results to onActivityResult. That method posts the share record and
 * fires SUCCESS or ERROR, or uploads each picked picture path through httpImage.
 */
package com.dordero.shunguang.jsapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.share.ShareActivity;
import com.dordero.shunguang.base.util.BlockingExecutor;
import com.dordero.shunguang.base.util.Code;
import com.dordero.shunguang.base.util.DeviceUtils;
import com.dordero.shunguang.base.util.DownloadPhoto;
import com.dordero.shunguang.base.util.ToastUtils;
import com.dordero.shunguang.base.widget.HWebView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class JsBindingWidget extends JsInterface{
	
    public JsBindingWidget(Activity activity, HWebView wv) {
        super(activity, wv);
    }
    
    /**
     * Returns false in both branches. The two checks are independent: pictures need RESULT_OK
     * together with the profile-picture request code, while sharing is matched by comparing the
     * result code, not the request code, with CODE_SHARE.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        LogUtils.i(JsBindingWidget.this.getClass().getName() + ":onActivityResult，requestCode：" + requestCode + ",resultCode:" + resultCode);
        if(Activity.RESULT_OK == resultCode && Code.CODE_PROFILE_PIC == requestCode){
        	// The picker returns the chosen file paths under "pic_paths"; an empty list leaves the
        	// previous batch and the counter untouched.
        	ArrayList<String> pic = intent.getExtras().getStringArrayList("pic_paths");
        	if (!pic.isEmpty()) {  
        		// mPicList is static, so clearing it replaces the batch for every instance before
        		// the new paths are copied in.
        		mPicList.clear();
        		mPicList.addAll(pic);
        		showToast(mPicList.size()+"张");
        		// The counter is reset and then raised once per upload started, so with 3 paths it
        		// ends at 3. That is the value each success callback in httpImage compares with
        		// mPicList.size().
        		uploadCount = 0;
        		for (int i = 0; i < mPicList.size(); i++) {
        			uploadCount++;
					httpImage(mPicList.get(i));
        		}
        	}
        }
        if(resultCode == Code.CODE_SHARE){
        	// A code of 1 counts as a completed share; any other value fires ERROR and posts
        	// nothing. mShareType must be stored before httpShare runs, because that method reads
        	// it.
        	int code = intent.getExtras().getInt("code");
        	mShareType = intent.getExtras().getInt("shareType");
        	if(code == 1){
        		httpShare();
        		// The Long stored by share() under CODE_SHARE is unboxed here to name the page
        		// callback.
        		this.mWebView.loadUrl(JsInterface.jsFireResult(resultIdMap.get(Code.CODE_SHARE), "SUCCESS"));
        	}else{
        		this.mWebView.loadUrl(JsInterface.jsFireResult(resultIdMap.get(Code.CODE_SHARE), "ERROR"));
        	}
        }
        return false;
    }
    
    @JavascriptInterface
    public void dialog_alert(final String msg, final String title, final String btnName){
    	// A new executor per call, bound to the activity, runs the Runnable that builds the
    	// dialog. Both the button and cancelling set a result, so the executor gets one either way
    	// the user closes it.
    	final BlockingExecutor executor = new BlockingExecutor(this.mActivity);
        executor.waitForResult(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
                b.setTitle(title);
                b.setMessage(msg);
                b.setNeutralButton(btnName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.setResult(true);
                    }
                });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        executor.setResult(true);
                    }
                });
                b.show();
            }
        });
    }
    
    @JavascriptInterface
    public boolean dialog_confirm(final String msg, final String title, final String[] btns){
        LogUtils.i("widget_dialog_confirm() invoked.");
        final BlockingExecutor executor = new BlockingExecutor(this.mActivity);
        executor.waitForResult(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
                b.setTitle(title);
                b.setMessage(msg);
                b.setPositiveButton(btns[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.setResult(true);
                    }
                });
                b.setNegativeButton(btns[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.setResult(false);
                    }
                });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        executor.setResult(false);
                    }
                });
                b.show();
            }
        });
        // The stored Object is cast to Boolean and unboxed for the script.
        return (Boolean) executor.getResult();
    }
    
    @JavascriptInterface
    public String dialog_prompt(final String msg, final String title, final String[] btns, final String defaultText){
        LogUtils.i("widget_dialog_prompt() invoked.");
        final BlockingExecutor executor = new BlockingExecutor(this.mActivity);
        executor.waitForResult(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
                b.setTitle(title);
                b.setMessage(msg);
                final EditText input = new EditText(mActivity);
                input.setText(defaultText);
                b.setView(input);
                b.setPositiveButton(btns[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read at click time, so it includes the user's edits to
                        // defaultText.
                        executor.setResult(input.getText().toString());
                    }
                });
                b.setNegativeButton(btns[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.setResult(null);
                    }
                });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        executor.setResult(null);
                    }
                });
                b.show();
            }
        });
        return (String) executor.getResult();
    }
    
    @JavascriptInterface
	public void share(long id, String title, String content, String url, String imgUrl) {
    	resultIdMap.put(Code.CODE_SHARE, id);
    	mContent = content;
    	mUrl = url;
    	Intent intent = new Intent();
    	intent.putExtra("title", title);
    	intent.putExtra("content", content);
    	intent.putExtra("link", url);
    	intent.putExtra("imgUrl", imgUrl);
    	intent.setClass(this.mContext, ShareActivity.class);
    	mActivity.startActivityForResult(intent, Code.CODE_SHARE);
	}

    @JavascriptInterface
	public void showToast(String toast) {
		ToastUtils.show(mContext, toast);
	}
	
    @JavascriptInterface
	public void openAreaChooser(long id, Integer level) {

	}
	
    @JavascriptInterface
    public void copyToClipboard(final long id, String link) {
    	try {
    		ClipboardManager cmb = (ClipboardManager)this.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    		cmb.setText(link);
    	    mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(JsInterface.jsFireResult(id, "SUCCESS"));
                }
            });
		} catch (Exception e) {
			mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(JsInterface.jsFireResult(id, "ERROR"));
                }
            });
		}
    }
    
    @JavascriptInterface
	public void saveImageToLocal(final long id, String url) {
        if (DeviceUtils.isNetworkConnected(this.mContext)) {
            DownloadPhoto phototask = new DownloadPhoto(this.mActivity);
            phototask.execute(url);
        } else {
            Toast.makeText(this.mContext, this.mContext.getResources().getString(R.string.string_network_fail), Toast.LENGTH_SHORT).show();
        }
	}
	
    /**
     * Set by share() and read by httpShare as the shared content and short link.
     */
    private String mContent;
    private String mUrl;
    /**
     * Set from the share result extras before httpShare sends it; stays 0 until a share result
     * arrives.
     */
    private int mShareType = 0;
    
    /**
     * POSTs a share record whose fields go in the query string: the current user's name, the share
     * type, the content, the device IMEI and the link. The response is only logged, and the page's
     * callback has already been fired by the caller regardless of this request's outcome.
     */
    public void httpShare(){
    	RequestParams params = ApiUtils.getRequestParams();
    	params.addQueryStringParameter("userName", HaierApplication.getInstance().getUserInfo().getUserName());
    	params.addQueryStringParameter("shareType", mShareType+"");
    	params.addQueryStringParameter("shareContext", mContent);
    	params.addQueryStringParameter("imei", HaierApplication.getInstance().mIMEI);
    	params.addQueryStringParameter("shortUrl", mUrl);
    	
    	ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_APP_SHARE_INFO, params,
                new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.i(responseInfo.result.toString());
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            	LogUtils.e(error.getMessage()+"");
            }
        });
    }
    
    /**
     * Holds the paths of the current picture batch; onActivityResult refills it and httpImage's
     * callback reads its size.
     */
    public static ArrayList<String> mPicList = new ArrayList<>();
    private int uploadCount = 0;
    
	/**
	 * Sends one file as the multipart part "imageFile" with a JPEG content type and an empty
	 * userName. A success response shows the finished toast only when uploadCount equals the batch
	 * size. A failed result shows the server's message, and a transport failure shows the generic
	 * server-error string.
	 */
	public void httpImage(String path){
        RequestParams params = ApiUtils.getRequestParams();
        params.addQueryStringParameter("userName", "");
        params.addBodyParameter("imageFile", new File(path), "image/jpeg");
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_APP_USER_ICON, params,
                new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.i(responseInfo.result.toString());
                ApiResult result = JSON.parseObject(responseInfo.result.toString(),ApiResult.class);
                if(result.isSuccess()){
                	if (uploadCount == mPicList.size()) {
                		showToast(mContext.getResources().getString(R.string.string_uploading_succeed));
					}
                }else{
                	showToast(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showToast(mContext.getResources().getString(R.string.string_server_error));
            }
        });
    }
    
}
