package com.dordero.jsapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.share.ShareActivity;
import com.dordero.base.util.BlockingExecutor;
import com.dordero.base.util.Code;
import com.dordero.shunguang.base.util.ToastUtils;
import com.dordero.base.widget.HWebView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * JS bridge for HWebView. The dialog methods hand their work to BlockingExecutor and wait on it,
 * so the JS call stays pending until a button is pressed or the dialog is cancelled. Picker and
 * share results come back through onActivityResult.
 */
public class JsBindingWidget extends JsInterface {

	private int uploadCount = 0;

	/**
	 * Static, so every instance shares one list; onActivityResult replaces its content with each
	 * batch of picked paths.
	 */
	public static ArrayList<String> mPicList = new ArrayList<String>();

	public JsBindingWidget(Activity activity, HWebView webView) {
		super(activity, webView);
	}

	private String mContent;
	private String mUrl;
	private int mShareType = 0;

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i(getClass().getName() + ":onActivityResult，requestCode："
				+ requestCode + ",resultCode:" + resultCode);
		if (Activity.RESULT_OK == resultCode) {
			// Request code 108 carries picked image paths under "pic_paths". Each path of the
			// new batch is posted. uploadCount counts the requests sent, and httpImage compares it
			// with the list size.
			if (Code.CODE_PROFILE_PIC == requestCode) {

				Bundle mBundle = data.getExtras();
				ArrayList<String> picPaths = mBundle
						.getStringArrayList("pic_paths");
				if (!picPaths.isEmpty()) {
					mPicList.clear();
					mPicList.addAll(picPaths);
					showToast(mPicList.size() + "张");
					uploadCount=0;
					for (int i = 0; i < mPicList.size(); i++) {
						uploadCount++;
						httpImage(mPicList.get(i));
					}
				}
			}
		}
		// Matched on resultCode, not requestCode, and checked even when RESULT_OK was not
		// returned. A "code" of 1 fires SUCCESS to the callback id stored by share(); any other
		// value fires ERROR.
		if (Code.CODE_SHARE == resultCode) {
			final int code = data.getExtras().getInt("code");
			// Must be set before httpShare() below, which sends it.
			mShareType = data.getExtras().getInt("shareType");
			if (code == 1) {
				httpShare();
				mWebView.loadUrl(jsFireResult(
						resultIdMap.get(Code.CODE_SHARE), "SUCCESS"));
			} else {
				mWebView.loadUrl(jsFireResult(
						resultIdMap.get(Code.CODE_SHARE), "ERROR"));
			}

		}
		return false;
	}

	HashMap<Integer, HashMap<String, String>> uploadParameters = new HashMap<Integer, HashMap<String, String>>();

	@JavascriptInterface
	public void openAreaChooser(final long cb, Integer level) {
	}

	@JavascriptInterface
	public void dialog_alert(final String msg, final String title,
			final String btnName) {
		final BlockingExecutor executor = new BlockingExecutor(mActivity);
		// The neutral button and a cancel (back key or outside tap) both set true.
		executor.waitForResult(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(title);
				builder.setMessage(msg);
				builder.setNeutralButton(btnName,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								executor.setResult(true);
							}
						});
				builder.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								executor.setResult(true);
							}
						});
				builder.show();
			}
		});
	}

	@JavascriptInterface
	public boolean dialog_confirm(final String msg, final String title,
			final String[] btns) {
		LogUtils.i("widget_dialog_confirm() invoked.");
		final BlockingExecutor executor = new BlockingExecutor(mActivity);
		executor.waitForResult(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(title);
				builder.setMessage(msg);
				// btns needs at least two labels: index 0 is the positive button (true) and index
				// 1 the negative one (false), which a cancel answers too. Fewer labels throw
				// ArrayIndexOutOfBoundsException.
				builder.setPositiveButton(btns[0],
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								executor.setResult(true);
							}
						});
				builder.setNegativeButton(btns[1],
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								executor.setResult(false);
							}
						});
				builder.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								executor.setResult(false);
							}
						});
				builder.show();
			}
		});
		// Unboxing cast; a null result would throw NullPointerException here.
		return (Boolean) executor.getResult();
	}

	@JavascriptInterface
	public String dialog_prompt(final String msg, final String title,
			final String[] btns, final String defaultText) {
		LogUtils.i("widget_dialog_prompt() invoked.");
		final BlockingExecutor executor = new BlockingExecutor(mActivity);
		executor.waitForResult(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(title);
				builder.setMessage(msg);
				final EditText input = new EditText(mActivity);
				input.setText(defaultText);
				builder.setView(input);
				// Positive returns the typed text, which may be empty. Negative or a cancel returns
				// null.
				builder.setPositiveButton(btns[0],
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								executor.setResult(input.getText().toString());
							}
						});
				builder.setNegativeButton(btns[1],
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								executor.setResult(null);
							}
						});
				builder.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								executor.setResult(null);
							}
						});
				builder.show();
			}
		});
		return (String) executor.getResult();
	}

	@JavascriptInterface
	public void share(final long id, String title, String content, String url,
			String imgUrl) {
		// The callback id is kept under 106 so onActivityResult can answer this call. Content and
		// url are kept for httpShare after the share screen returns.
		resultIdMap.put(Code.CODE_SHARE, id);
		mContent = content;
		mUrl = url;
		Intent mIntent = new Intent();
		mIntent.putExtra("title", title);
		mIntent.putExtra("content", content);
		mIntent.putExtra("link", url);
		mIntent.putExtra("imgUrl", imgUrl);
		mIntent.setClass(mContext, ShareActivity.class);
		mActivity.startActivityForResult(mIntent, Code.CODE_SHARE);
	}

	@JavascriptInterface
	public void showToast(String toast) {
		ToastUtils.show(mContext, toast);
	}

	public void httpImage(final String file) {
		RequestParams params = ApiUtils.getRequestParams();
		params.addQueryStringParameter("userName", "");
		params.addBodyParameter("imageFile", new File(file), "image/jpeg");
		ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				HttpUrl.DORDERO_APP_USER_ICON, params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						LogUtils.i(responseInfo.result.toString());
						ApiResult apiResult = JSON.parseObject(
								responseInfo.result.toString(), ApiResult.class);
						if (apiResult.isSuccess()) {
							// The success toast shows only while uploadCount equals the current list size.
							if(uploadCount==mPicList.size()){
								showToast("上传成功");
							}
						} else {
							showToast(apiResult.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						showToast("服务器错误");
					}
				});
	}

	public void httpShare() {
		RequestParams params = ApiUtils.getRequestParams();
		params.addQueryStringParameter("userName", HaierApplication
				.getInstance().getUserInfo().getUserName()); // 用户名
		params.addQueryStringParameter("shareType", "" + mShareType); // 分享类型
		params.addQueryStringParameter("shareContext", mContent); // 分享内容
		params.addQueryStringParameter("imei", HaierApplication.getInstance()
				.mIMEI); // IMEI
		params.addQueryStringParameter("shortUrl", mUrl); // 分享链接
		ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				HttpUrl.DORDERO_APP_SHARE_INFO, params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						LogUtils.i(responseInfo.result.toString());

					}

					@Override
					public void onFailure(HttpException e, String msg) {
						LogUtils.e(e.getMessage() + "");

					}
				});
	}
}
