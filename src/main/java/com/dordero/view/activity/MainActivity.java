/*
 * Main screen hosting three tab pages in one container: home, a web page for the category tab, and
 * the user page. TabView callbacks reach onTabChange, which creates each fragment on first use and
 * swaps pages through addOrShowFragment. That method keeps currentFragment and the tab highlight
 * in step. The avatar flow runs through onActivityResult: a camera or gallery result is sent to
 * cropping, and the crop result goes through upLoad and httpIcon to the server and onto the home
 * avatar. A static reference exposes the latest instance, and the back key needs two presses
 * within two seconds to exit.
 */
package com.dordero.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.dordero.R;
import com.dordero.shunguang.base.activity.BaseActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.model.HomeDataModel;
import com.dordero.shunguang.base.photo.PickPhotoUtil;
import com.dordero.shunguang.base.util.ImageLoaderUtils;
import com.dordero.shunguang.base.util.ImageUtils;
import com.dordero.base.util.Code;
import com.dordero.base.util.ShopInfo;
import com.dordero.shunguang.base.widget.TabView;
import com.dordero.shunguang.view.fragment.HWebViewFragment;
import com.dordero.view.fragment.HomeFragment;
import com.dordero.view.fragment.MyFragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

/**
 * Description :主页界面
 * 
 */
public class MainActivity extends BaseActivity implements TabView.OnTabChangeListener {

	private FragmentManager mFragmentManager = null;
	private FragmentTransaction mFragmentTransaction = null;
	/**
	 * The page now showing; addOrShowFragment hides it before showing another.
	 */
	private Fragment currentFragment = null;
	private HomeFragment homeFragment;
	private HWebViewFragment webViewFragment;
	private MyFragment myFragment;
	public TabView mTabView;
	/**
	 * Set in onCreate, so getInstance returns the most recently created instance, or null before
	 * any creation.
	 */
	public static MainActivity mainActivity;
	/**
	 * Set only in setCurrentFragment, always to the home tab tag.
	 */
	public static String curFragmentTag = null;
	/**
	 * 0 for home, 1 for category, 2 for the user page; it must be set before addOrShowFragment,
	 * which copies it to the tab bar.
	 */
	private int mCurrentTabIndex = 0;
	
	/**
	 * Image path carried through crop and upload; it is replaced by the saved, scaled copy before
	 * sending.
	 */
	private String pic_path;
	private HomeDataModel homeData;
	public static MainActivity getInstance() {
		return mainActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		// Checks for app updates on any network type, not only Wi-Fi.
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		mFragmentManager = getSupportFragmentManager();
		mCurrentTabIndex = 0;
		setContentView(R.layout.activity_main);
		mTabView = (TabView) findViewById(R.id.view_tab);
		mTabView.setOnTabChangeListener(this);
		mTabView.setCurrentTab(mCurrentTabIndex);
		setupViews();
	}

	private void setupViews() {
		setCurrentFragment();
	}

	private void setCurrentFragment() {
		mFragmentTransaction = mFragmentManager.beginTransaction();
		// A recreated activity takes back the fragments its saved state restored, shows home and
		// hides the others.
		for (Fragment restored : mFragmentManager.getFragments()) {
			if (restored instanceof HomeFragment) {
				homeFragment = (HomeFragment) restored;
				mFragmentTransaction.show(restored);
			} else {
				if (restored instanceof MyFragment) myFragment = (MyFragment) restored;
				if (restored instanceof HWebViewFragment) webViewFragment = (HWebViewFragment) restored;
				mFragmentTransaction.hide(restored);
			}
		}
		// On a fresh start nothing was restored, so home is added under the tab_text_home tag, a
		// different resource from the tab_tab_home tag stored below.
		if (homeFragment == null) {
			homeFragment = new HomeFragment();
			mFragmentTransaction.add(R.id.layout_content, homeFragment, getString(R.string.tab_text_home));
		}
		// Allows the commit even after state was saved, accepting that the change may be lost.
		mFragmentTransaction.commitAllowingStateLoss();
		currentFragment = homeFragment;
		curFragmentTag = getString(R.string.tab_tab_home);
	}

	@Override
	public void onTabChange(String tag) {
		try {
			if (tag != null) {
				if (tag.equals(getString(R.string.tab_tab_home))) {
					if (homeFragment == null) {
					 homeFragment = new HomeFragment();
					}
					mCurrentTabIndex = 0;
					addOrShowFragment(mFragmentManager.beginTransaction(), homeFragment);
				} else if (getString(R.string.tab_tab_category).equals(tag)) {
					
					// The category tab needs a logged-in user; otherwise the guide screen opens
					// and the visible page and index stay unchanged.
					if (HaierApplication.getInstance().getUserInfo() == null){
						startActivity(new Intent(mContext, GuideActivity.class));
					}
					else{
						if (webViewFragment == null) {
							// Created with the store-product page URL on first use. On later
							// returns from another tab, the static WebViewUrl is reset to that
							// page and the fragment's onResume is called directly; a repeat tap on
							// the same tab does neither.
							webViewFragment = HWebViewFragment.newInstance(HttpUrl.DORDERO_H5_ADD_STORE_PRODUCT);
						} 
						else if(mCurrentTabIndex != 1){
							HWebViewFragment.WebViewUrl = HttpUrl.DORDERO_H5_ADD_STORE_PRODUCT;
						
							webViewFragment.onResume();
						}
						mCurrentTabIndex = 1;
						addOrShowFragment(mFragmentManager.beginTransaction(), webViewFragment);
					}
				} else if (tag.equals(getString(R.string.tab_tab_my))) {
					if (myFragment == null) {
						myFragment = new MyFragment();
					}
					mCurrentTabIndex = 2;
					addOrShowFragment(mFragmentManager.beginTransaction(), myFragment);
				}
			}
		} catch (Exception e) {
			// Any exception during a tab switch is only logged, leaving the previous page visible.
			LogUtils.e("important error :" + e.getMessage());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 分类页的h5打开的界面（分享106、图片108）的结果交给它
		if (currentFragment == webViewFragment) webViewFragment.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results skip all image handling.
		if (resultCode == RESULT_OK) {
			String path;
			switch (requestCode) {
			case 201:
				// 拍照返回，裁剪拍摄的图片
				pic_path = homeFragment.cameraPath;
				ImageUtils.cropImageUri(pic_path, MainActivity.this);

				break;
			case Code.CODE_CROP_IMAGE:
				// 处理结果
				ImageUtils.setPicToView(data);
				// After a crop, the upload always reads the fixed head.jpg file under the camera
				// directory.
				pic_path = PickPhotoUtil.CAMERA_PATH + "/head.jpg";
				upLoad();
				break;
			case Code.CODE_REQUEST_IMAGE:
				// Gallery result: only the first selected path is cropped.
				path = data.getStringArrayListExtra("select_result").get(0);
				ImageUtils.cropImageUri(path, MainActivity.this);
				break;
			default:
				break;
			}
		}

	}
	
	private void upLoad()
	{
		try
		{
			String time = PickPhotoUtil.getStringToday();
			// Loads the image scaled by 400, 400 and deletes the source when its path contains the
			// app package name; the bitmap is then saved under today's time string and that new
			// path is uploaded. A failure shows a toast and closes any open dialog.
			Bitmap bitmap = PickPhotoUtil.getBitmapFromFile(pic_path, 400, 400);
			if (pic_path.contains("com.dordero")) {
				PickPhotoUtil.deleteFile(new File(pic_path));
			}
			pic_path = PickPhotoUtil.saveBmpToSd(bitmap, time);
			httpIcon(pic_path);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.string_photo_get_error);
			dismissProgressDialog();
		}
	}
	
	public void httpIcon(final String file)
	{
		try
		{
			// Dialog creation is wrapped so a failure there does not stop the upload.
			buildProgressDialog();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		LogUtils.d("file:"+file);
		RequestParams params = ApiUtils.getRequestParams();
		// Multipart body with the current user's name and the JPEG; this assumes a logged-in user.
		params.addBodyParameter("userName", HaierApplication.getInstance().getUserInfo().getUserName());
		params.addBodyParameter("imageFile", new File(file), "image/jpeg");
		
		ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_APP_USER_ICON, params, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> stringResponseInfo) {
				
				LogUtils.i(stringResponseInfo.result.toString());
				ApiResult apiResult = JSON.parseObject(stringResponseInfo.result.toString(), ApiResult.class);
				if (apiResult.isSuccess()) {
					// Saves the returned user data, shows the local file on the home avatar only
					// if it decodes, and refreshes shop info with FINSH_NO.
					HaierApplication.getInstance().setUserInfo(apiResult.getData());
					Bitmap loadIcon = ImageLoader.getInstance().loadImageSync("file://" + file);
					if(null!=loadIcon){
						ImageLoader.getInstance().displayImage("file://" + file, homeFragment.mAvatarIv, ImageLoaderUtils.getAvatarOption());
					}
					showToast(R.string.string_success_modify);
					ShopInfo.getShopInfo(MainActivity.this, ShopInfo.FINSH_NO, null);
					
				} else {
					showToast(apiResult.getMessage());
				}
				try {
					dismissProgressDialog();
				} catch (Exception e) {
					dismissProgressDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.e(e.getMessage());
				try {
					dismissProgressDialog();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				showToast(R.string.string_server_error);
			}
		});
		
	}
 
	private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
		// Re-selecting the visible page is a no-op, so the tab highlight is not updated again.
		if (currentFragment == fragment) {
			return;
		}

		// A fragment is added to the container the first time it is shown and only shown
		// afterwards; in both cases the previous page is hidden in the same transaction.
		if (!fragment.isAdded()) {
			transaction.hide(currentFragment).add(R.id.layout_content, fragment).commit();
		} else {
			transaction.hide(currentFragment).show(fragment).commit();
		}

		currentFragment = fragment;
		mTabView.setCurrentTab(mCurrentTabIndex);

	}

	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press only shows a toast. For example, a press
			// at time t is consumed and records t; another press at t+1500 calls exitApplication,
			// while a press at t+2500 shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				showToast(R.string.string_exit_app);
				mExitTime = System.currentTimeMillis();
				return true;
			}
			HaierApplication.getInstance().exitApplication();
		}
		return super.onKeyDown(keyCode, event);
	}
}
