/*
 * Shows a grid of further apps fetched from the server, leaving out the apps the application
 * already keeps in its own list. onCreate binds the grid and starts one GET request. The
 * asynchronous success callback unwraps the ApiResult envelope, parses its data into HomeAppModel
 * entries, removes those found in the application-wide list, and only then gives the grid an
 * adapter.
 */
package com.dordero.view.activity;

import android.os.Bundle;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.dordero.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.base.adapter.AppMoreAdapter;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.model.HomeAppModel;
import com.dordero.shunguang.base.util.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 更多应用
 *
 */
public class AppMoreActivity extends TitleActivity{

	private GridView mAppMoreGv;
	private AppMoreAdapter mAppMoreAdapter;
	/**
	 * Stays null until a successful response arrives, and is replaced by each new response.
	 */
	private List<HomeAppModel> appModelList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_more);
		setTitle("更多");
		mAppMoreGv = (GridView) findViewById(R.id.gv_app_more);
		// The grid has no adapter until the success callback sets one, so it stays empty while
		// loading, on a failed request and on a result that is not a success.
		getAppList();
	}

	private void getAppList() {

		buildProgressDialog();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET,
				HttpUrl.DORDERO_APP_HOME_OTHER_APP_LIST,
				ApiUtils.getRequestParams(), new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						LogUtils.d(responseInfo.result.toString());
						// Dismissed before parsing, so the dialog is already closed even if the
						// JSON cannot be read.
						dismissProgressDialog();
						ApiResult apiResult = JSON.parseObject(
								responseInfo.result.toString(),
								ApiResult.class);
						if(apiResult.isSuccess()){
							appModelList = JSON.parseArray(apiResult.getData(), HomeAppModel.class);
							List<HomeAppModel> newList = HaierApplication.getInstance().getAppList();
							// Relies on HomeAppModel equality: a server list of five with two
							// equal entries already held leaves three in the grid.
							appModelList.removeAll(newList);
							mAppMoreAdapter=new AppMoreAdapter(mContext, appModelList);
							mAppMoreGv.setAdapter(mAppMoreAdapter);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						// Only a transport failure reaches here; a server reply that is not a
						// success is silently ignored above.
						ToastUtils.show(mContext, getString(R.string.string_server_error));
					}
				});
	}
}
