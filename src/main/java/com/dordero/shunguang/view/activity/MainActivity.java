/*
 * Hosts the app's three tab screens in one container and switches between them by hiding the shown
 * fragment and adding or showing the chosen one, driven by the tab bar's change callback. onCreate
 * starts the monitoring agent, sends the device token, checks for updates and sets up the tab bar.
 * It then puts the home fragment in place, which leaves currentFragment set before any switch.
 * Picked, captured and cropped photos come back through onActivityResult, which chains crop
 * requests and then rescales, saves and posts the avatar image, updating the stored user info and
 * the home avatar on success. A static field exposes the most recently created instance to other
 * code.
 */
package com.dordero.shunguang.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.BaseActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpCallBack;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.model.HomeDataModel;
import com.dordero.shunguang.base.photo.PickPhotoUtil;
import com.dordero.shunguang.base.util.Code;
import com.dordero.shunguang.base.util.DeviceUtils;
import com.dordero.shunguang.base.util.ImageLoaderUtils;
import com.dordero.shunguang.base.util.ImageUtils;
import com.dordero.shunguang.base.util.ShopInfo;
import com.dordero.shunguang.base.util.ToastUtils;
import com.dordero.shunguang.base.widget.TabView;
import com.dordero.shunguang.view.fragment.HWebViewFragment;
import com.dordero.shunguang.view.fragment.HomeFragment;
import com.dordero.shunguang.view.fragment.MyFragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.networkbench.agent.impl.NBSAppAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 主页面,承载所有主页面的Fragment
 *
 */
public class MainActivity extends BaseActivity implements TabView.OnTabChangeListener {


    /**
     * Obtained in onCreate; each tab switch begins a fresh transaction from it.
     */
    private FragmentManager mFragmentManager = null;
    /**
     * Only holds the transaction built in setCurrentFragment; tab switches pass new transactions
     * straight to addOrShowFragment.
     */
    private FragmentTransaction mFragmentTransaction = null;
    /**
     * The fragment now shown in the container; addOrShowFragment hides it before showing another
     * and compares against it to ignore a repeat tap.
     */
    private Fragment currentFragment = null;
    /**
     * Path of the image being processed: the camera file before cropping, then the cropped
     * head.jpg, then the rescaled copy that is uploaded.
     */
    private String pic_path;
    /**
     * Static; set to the home tab tag at setup and not changed by tab switches in this class.
     */
    public static String curFragmentTag = null;
    /**
     * 0 home, 1 category page, 2 my; set before addOrShowFragment, which pushes it back to the tab
     * bar, and read to decide whether the web page URL is reset.
     */
    private int mCurrentTabIndex = 0;
    public TabView mTabView;

    /**
     * Time of the last back press that only showed the exit hint; it starts at 0, so the first
     * press always shows the hint.
     */
    private long mExitTime;

    /**
     * Each of these three is created on first selection of its tab, or taken back from restored
     * state, and then reused.
     */
    private HomeFragment homeFragment;
    private MyFragment myFragment;
    private HWebViewFragment webViewFragment;
    private HomeDataModel homeData;

    /**
     * Assigned in onCreate; getInstance returns null until the first onCreate has run.
     */
    public static MainActivity mainActivity;

    public static MainActivity getInstance() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = MainActivity.this;
        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(this);
        // Sends the device token through the application; both callbacks are empty, so the outcome
        // is ignored here.
        HaierApplication.getInstance().httpToSaveDeviceToken(new HttpCallBack() {
            @Override
            public void onSuccess(ApiResult result) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);     //非wifi下也提示更新

        //初始化布局
        mFragmentManager = getSupportFragmentManager();
        mCurrentTabIndex = 0;
        setContentView(R.layout.activity_main);
        mTabView = (TabView) this.findViewById(R.id.view_tab);
        mTabView.setOnTabChangeListener(this);
        // The listener is registered before tab 0 is selected, and setupViews then places the home
        // fragment.
        mTabView.setCurrentTab(mCurrentTabIndex);
        this.setupViews();


    }


    private void setupViews() {
        this.setCurrentFragment();
    }

    /**
     * 初始化首页
     */
    private void setCurrentFragment() {
        // The home fragment is added only once; later calls only reset currentFragment, which
        // addOrShowFragment hides on the next switch, so it must not be null. A recreated activity
        // takes back the fragments its saved state restored, shows home and hides the others.
        mFragmentTransaction = mFragmentManager.beginTransaction();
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
        // On a fresh start nothing was restored, so home is added with the tab_text_home string as
        // its tag.
        if (null == homeFragment) {
            homeFragment = new HomeFragment();
            mFragmentTransaction.add(R.id.layout_content,
                    homeFragment, this.getString(R.string.tab_text_home));
        }
        // commitAllowingStateLoss lets the commit run even after the activity's state was saved.
        mFragmentTransaction.commitAllowingStateLoss();
        currentFragment = homeFragment;
        curFragmentTag = getString(R.string.tab_tab_home);
    }

    @Override
    public void onTabChange(String tag) {
        // A null tag is ignored, and a tag matching none of the three strings changes nothing.
        if (null != tag) {
            try {
                // 首页
                if (tag.equals(this.getString(R.string.tab_tab_home))) {
                    // Home is kept once created, so a repeat tap finds it already current and
                    // addOrShowFragment does nothing.
                    if (null == homeFragment) {
                        homeFragment = new HomeFragment();
                    }

                    mCurrentTabIndex = 0;
                    this.addOrShowFragment(
                            mFragmentManager.beginTransaction(), homeFragment);
                } else if (this.getString(R.string.tab_tab_category).equals(tag)) {//添加网店
                    // Without stored user info the category tab opens GuideActivity instead,
                    // leaving currentFragment and mCurrentTabIndex unchanged.
                    if (HaierApplication.getInstance().getUserInfo() == null) {
                        Intent intent = new Intent(mContext, GuideActivity.class);
                        this.startActivity(intent);
                    } else {
                        // The first visit builds the page with the add-store URL plus isBack=0.
                        // Arriving from another tab resets the static WebViewUrl to that URL and
                        // calls onResume directly. A repeat tap while on tab 1 leaves the page as
                        // it is.
                        if (webViewFragment == null) {
                            webViewFragment = HWebViewFragment.newInstance(HttpUrl.DORDERO_H5_ADD_STORE_PRODUCT + "&isBack=0");
                        } else {
                            if (mCurrentTabIndex != 1) {
                                HWebViewFragment.WebViewUrl = HttpUrl.DORDERO_H5_ADD_STORE_PRODUCT + "&isBack=0";
                                webViewFragment.onResume();
                            }
                        }
                        mCurrentTabIndex = 1;
                        this.addOrShowFragment(
                                mFragmentManager.beginTransaction(), webViewFragment);
                    }
                } else if (tag.equals(this.getString(R.string.tab_tab_my))) {//我的
                    if (null == myFragment) {
                        myFragment = new MyFragment();
                    }
                    mCurrentTabIndex = 2;
                    this.addOrShowFragment(
                            mFragmentManager.beginTransaction(), myFragment);
                    // Runs on every selection of the my tab, including a repeat tap where no
                    // switch happens.
                    myFragment.refreshMsg();
                }

            } catch (Exception e) {
                // Any exception during a switch is logged and swallowed, so a tab tap does not
                // crash the activity.
                LogUtils.e("important error :" + e.getMessage());
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens the category tab's page started (share 106, pictures 108) go to its bridge.
        if (currentFragment == webViewFragment) webViewFragment.onActivityResult(requestCode, resultCode, data);
        // Only successful results reach the photo chain: an album pick goes to crop, a camera shot
        // (201) goes to crop, and a crop result goes to upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Code.CODE_REQUEST_IMAGE://相册
                    // Uses the first path in the select_result list; the crop screen's result then
                    // comes back as CODE_CROP_IMAGE.
                    ArrayList<String> imgList = data.getStringArrayListExtra("select_result");
                    String path = imgList.get(0);
                    ImageUtils.cropImageUri(path, this);
                    break;
                case Code.CODE_CROP_IMAGE://剪切
                    ImageUtils.setPicToView(data);
                    // After setPicToView handles the crop data, the upload reads head.jpg under
                    // PickPhotoUtil.CAMERA_PATH.
                    pic_path=PickPhotoUtil.CAMERA_PATH+"/head.jpg";
                    upLoad();
                    break;
                case 201://拍照
                    // The camera path is read from the home fragment and cropped the same way as
                    // an album pick.
                    pic_path = homeFragment.cameraPath;
                    ImageUtils.cropImageUri(pic_path, this);
                    break;
            }

        }
    }

    private void upLoad() {
        try {
            // The time string from PickPhotoUtil names the saved copy.
            String time = PickPhotoUtil.getStringToday();
            // Decodes the file scaled to the 400 by 400 bounds passed here.
            Bitmap bitmap = PickPhotoUtil.getBitmapFromFile(pic_path, 400, 400);
            // The source file is deleted only when its path contains "com.dordero".
            if (pic_path.contains("com.dordero"))
                PickPhotoUtil.deleteFile(new File(pic_path));
            // pic_path now points to the saved copy, and that copy is what gets uploaded.
            pic_path = PickPhotoUtil.saveBmpToSd(bitmap, time);
            httpIcon(pic_path);
        } catch (Exception e) {
            // Any failure in decoding or saving shows the photo error toast and dismisses the
            // dialog instead of uploading.
            e.printStackTrace();
            showToast(R.string.string_photo_get_error);
            dismissProgressDialog();
        }
    }

    public void httpIcon(final String file) {
        // Without a network it shows a toast and returns before any dialog or request.
        if (!DeviceUtils.isNetworkConnected(mContext)) {
            ToastUtils.show(mContext,R.string.string_network_exception);
            return;
        } else {
            try {
                // If showing the progress dialog fails, the error is printed and the upload still
                // goes ahead.
                buildProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.d("file:" + file);
        RequestParams params = ApiUtils.getRequestParams();
        // Needs stored user info; the multipart body carries the user name and the file as
        // image/jpeg.
        params.addBodyParameter("userName", HaierApplication.getInstance().getUserInfo().getUserName());
        params.addBodyParameter("imageFile", new File(file), "image/jpeg");
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_APP_USER_ICON, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                LogUtils.i(objectResponseInfo.result.toString());

                // The response body is parsed as ApiResult; on success its data replaces the
                // stored user info.
                ApiResult result = JSON.parseObject(objectResponseInfo.result.toString(), ApiResult.class);
                if (result.isSuccess()) {
                    HaierApplication.getInstance().setUserInfo(result.getData());
                    // The local file is decoded synchronously first, and the home avatar is loaded
                    // from it only when that decode returns a bitmap.
                    Bitmap bmp = ImageLoader.getInstance().loadImageSync("file://" + file);
                    if (bmp != null) {
                        ImageLoader.getInstance().displayImage("file://" + file, homeFragment.mAvatarIv, ImageLoaderUtils.getAvatarOption());
                    }
                    showToast(R.string.string_success_modify);
                    // Then the shop info is requested with FINSH_NO and no callback.
                    ShopInfo.getShopInfo(MainActivity.this, ShopInfo.FINSH_NO, null);
                } else {
                    showToast(result.getMessage());
                }

                // The dialog is dismissed whether the parsed result reports success or failure.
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
                // A transport failure dismisses the dialog and shows the server error toast.
                try {
                    dismissProgressDialog();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                showToast(R.string.string_server_error);
            }
        });
    }

    private void addOrShowFragment(FragmentTransaction transaction,
                                   Fragment fragment) {
        // Selecting the fragment already shown does nothing, including the tab bar update.
        if (currentFragment != fragment) {
            // A fragment not yet in the manager is added to layout_content without a tag; one
            // already added is only shown again, keeping its state.
            if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
                transaction.hide(currentFragment)
                        .add(R.id.layout_content, fragment).commit();
            } else {
                transaction.hide(currentFragment).show(fragment).commit();
            }
            currentFragment = fragment;
            // The bar follows mCurrentTabIndex, which callers set before calling here.
            mTabView.setCurrentTab(mCurrentTabIndex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and only shows the exit hint unless the last hint was at most 2000
            // ms ago. For example, presses at 5000 and 6500 ms exit on the second press, while
            // presses at 5000 and 7500 ms show the hint twice.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                this.showToast(R.string.string_exit_app);
                mExitTime = System.currentTimeMillis();
                return true;
            }
            // On a second press within the window, the application exit runs and the key then goes
            // on to the default handling.
            HaierApplication.getInstance().exitApplication();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Refreshes the message display on the tab bar and on the my fragment, each only if it exists.
     */
    public void refreshMessage() {
        if (mTabView != null) {
            mTabView.refreshMessage();
        }
        if (myFragment != null) {
            myFragment.refreshMsg();
        }
    }

}
