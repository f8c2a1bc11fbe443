/*
 * Shows the home tab: a banner slider and a sorted grid of app buttons built from home data, plus
 * the avatar, store name and store figures of the logged-in user, all inside a pull-to-refresh
 * scroll container. getHomeData first draws any cached home data synchronously through handler. It
 * then requests fresh data over HTTP, caches it in the application singleton and posts a success
 * or failure message to the same handler, which rebuilds the banner and buttons and ends the
 * refresh indicator. onResume reloads the avatar and, when online, asks for shop info and a
 * location fix; the address id resolved from that fix is saved in preferences.
 */
package com.dordero.shunguang.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.BaseFragment;
import com.dordero.shunguang.base.adapter.HomeAppAdapter;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.ApiUtils;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.model.BannerModel;
import com.dordero.shunguang.base.model.HomeAppModel;
import com.dordero.shunguang.base.model.HomeDataModel;
import com.dordero.shunguang.base.model.StoreInfo;
import com.dordero.shunguang.base.photo.PickPhotoUtil;
import com.dordero.shunguang.base.photo.ShowPopup;
import com.dordero.shunguang.base.share.ShareActivity;
import com.dordero.shunguang.base.util.AddressUtil;
import com.dordero.shunguang.base.util.Code;
import com.dordero.shunguang.base.util.Const;
import com.dordero.shunguang.base.util.DeviceUtils;
import com.dordero.shunguang.base.util.ImageLoaderUtils;
import com.dordero.shunguang.base.util.ImageUtils;
import com.dordero.shunguang.base.util.LoginUtil;
import com.dordero.shunguang.base.util.ShopInfo;
import com.dordero.shunguang.base.util.ToastUtils;
import com.dordero.shunguang.base.widget.ScrollGridView;
import com.dordero.shunguang.base.widget.pullableview.XScrollView;
import com.dordero.shunguang.view.activity.GuideActivity;
import com.dordero.shunguang.view.activity.MainActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One listener instance serves every registered view, and onClick dispatches on the view id.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated without a parent and handed to refreshPullDown through setView, so it is not the
     * view onCreateView returns.
     */
    private View v;// 需要设计的View
    /**
     * Root returned from onCreateView; it holds the XScrollView that wraps v.
     */
    private View vParent;// 刷新容器
    private TextView mHomeBottomTipLn;
    private ImageButton mPreviewIBtn;
    private ImageButton mShareIBtn;
    private LinearLayout mFragmentHome;

    /**
     * Latest home data, from the application cache or the network; null until either supplies it,
     * and both the handler and onResume check for that before building views.
     */
    private HomeDataModel homeData;
    private List<HomeAppModel> btnModelList;
    private List<BannerModel> bannerModelList;

    private XScrollView refreshPullDown; // 自定义的可刷新view
    /**
     * Raised by the refresh and load-more callbacks; cancelRefreshPullDown does nothing unless it
     * is true, and clears it once the indicators are stopped.
     */
    private boolean refreshPullDownFlag = false; // 是否已在刷新

    // 个人中心信息
    public ImageView mAvatarIv;
    private TextView tvShopName;// 店名
    private TextView mStoreTypeNameTv;// 店铺类型
    private TextView mIncomeTv;
    private TextView mTodayPvTv;
    private TextView mTodayProfitTv;
    private TextView mTodayOrderTv;
    private LinearLayout mTodayProfitLl;
    private LinearLayout mTodayPvLl;
    private LinearLayout mIncomeLl;
    private LinearLayout mRecommendCurrentPriceLl;

    private ScrollGridView mBtnGridView;
    private HomeAppAdapter mHomeBtnAdapter;
    private SliderLayout mBanner;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A photo taken while the activity was recreated is still found under its path.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vParent = inflater.inflate(R.layout.vw_scroll_view_content, container, false);
        // setRefreshPullDown later places this view inside the container.
        v = inflater.inflate(R.layout.fragment_home, null, false);
        // initView must run first: getHomeData may call the handler synchronously with cached
        // data, and that path needs the grid view already looked up.
        initView();
        getHomeData();
        return vParent;
    }

    private void initView() {
        // The refresh container is looked up in vParent; every other view is looked up in v.
        refreshPullDown = (XScrollView) vParent.findViewById(R.id.refresh_pulldown);
        mFragmentHome = (LinearLayout) v.findViewById(R.id.ll_fragment_home);
        mBtnGridView = (ScrollGridView) v.findViewById(R.id.gv_btn_group);
        mHomeBottomTipLn = (TextView) v.findViewById(R.id.ln_home_bottom_tip);
        mPreviewIBtn = (ImageButton) v.findViewById(R.id.ib_preview);
        mShareIBtn = (ImageButton) v.findViewById(R.id.ib_share);

        mIncomeLl = (LinearLayout) v.findViewById(R.id.ll_income);
        mTodayProfitLl = (LinearLayout) v.findViewById(R.id.ll_today_profit);
        mTodayPvLl = (LinearLayout) v.findViewById(R.id.ll_today_pv);
        mRecommendCurrentPriceLl = (LinearLayout) v.findViewById(R.id.ll_recommend_current_price);

        mIncomeTv = (TextView) v.findViewById(R.id.tv_income);
        mTodayPvTv = (TextView) v.findViewById(R.id.tv_today_pv);
        mTodayProfitTv = (TextView) v.findViewById(R.id.tv_today_profit);
        mTodayOrderTv = (TextView) v.findViewById(R.id.tv_today_order);

        mAvatarIv = (ImageView) v.findViewById(R.id.iv_avatar);
        tvShopName = (TextView) v.findViewById(R.id.tv_shop_name);
        mStoreTypeNameTv = (TextView) v.findViewById(R.id.tv_store_type_name);

        mHomeBottomTipLn.setOnClickListener(this);
        mPreviewIBtn.setOnClickListener(this);
        mShareIBtn.setOnClickListener(this);

        // These figure views are registered, but onClick has no case for their ids, so a click on
        // them only reaches the trace call.
        mIncomeLl.setOnClickListener(this);
        mTodayProfitLl.setOnClickListener(this);
        mTodayPvLl.setOnClickListener(this);
        mRecommendCurrentPriceLl.setOnClickListener(this);

        mIncomeTv.setOnClickListener(this);
        mTodayPvTv.setOnClickListener(this);
        mTodayProfitTv.setOnClickListener(this);
        mTodayOrderTv.setOnClickListener(this);
        mAvatarIv.setOnClickListener(this);

        // autoRefresh is triggered only after setView has placed v inside the container.
        setRefreshPullDown();
        refreshPullDown.autoRefresh();
    }

    /**
     * 设置下拉刷新
     */
    public void setRefreshPullDown() {
        refreshPullDown.setView(v);
        refreshPullDown.setPullRefreshEnable(true);
        // Load-more is enabled, but onLoadMore fetches nothing and only schedules the indicators
        // to stop.
        refreshPullDown.setPullLoadEnable(true);
        refreshPullDown.setAutoLoadEnable(true);
        refreshPullDown.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {

            @Override
            public void onRefresh() {
                // The flag lets the success or failure message end the indicator. onResume is
                // called directly so the avatar, shop info and location refresh along with the
                // home data.
                refreshPullDownFlag = true;
                getHomeData();
                onResume();
            }

            @Override
            public void onLoadMore() {
                // Nothing is fetched here; the flag is raised only so cancelRefreshPullDown will
                // stop the indicators.
                refreshPullDownFlag = true;
                cancelRefreshPullDown();
            }
        });
    }

    /**
     * removeAllSliders runs first because this is called once for cached data and again for the
     * network response, and slides would otherwise pile up. A null banner list, or any other
     * failure, is logged and keeps whatever slides were already added.
     */
    private void initBanner() {
        try {
            bannerModelList = homeData.getBanner();
            // Looked up on every call rather than in initView.
            mBanner = (SliderLayout) v.findViewById(R.id.slider_banner);
            mBanner.buildDrawingCache();
            mBanner.removeAllSliders();
            for (final BannerModel model : bannerModelList) {
                DefaultSliderView sliderView = new DefaultSliderView(getActivity());
                sliderView.image(ImageUtils.getImage(model.getImage()));
                sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView baseSliderView) {
                        // model is final, so each listener keeps its own banner's URL.
                        LoginUtil.isLoginStore(mContext, model.getUrl());
                    }
                });
                mBanner.addSlider(sliderView);
            }
        } catch (Exception e) {
            LogUtils.e("initBanner:" + e.getMessage());
        }
    }

    /**
     * Merges the home data's buttons with the application's extra app list. A null button list
     * throws at addAll and is logged, which leaves the grid as it was.
     */
    private void initBtnGroup() {
        try {
            // A new list on each call keeps the repeated calls from onResume and the handler from
            // adding the same buttons twice.
            btnModelList = new ArrayList<HomeAppModel>();
            List<HomeAppModel> mainAppList = homeData.getHomeBtnList();

            btnModelList.addAll(mainAppList);

            if (HaierApplication.getInstance().getAppList() != null) {
                btnModelList.addAll(HaierApplication.getInstance().getAppList());
            }
            // Order comes from HomeAppModel's natural order, so home and application buttons
            // interleave by that order, not by source.
            Collections.sort(btnModelList);
            // The adapter is created when the grid has none, on the first call or after the view
            // was recreated. Later calls hand it the new list and notify it.
            if (mBtnGridView.getAdapter() == null) {
                mHomeBtnAdapter = new HomeAppAdapter(mContext, btnModelList);
                mBtnGridView.setAdapter(mHomeBtnAdapter);
            } else {
                mHomeBtnAdapter.setList(btnModelList);
                mHomeBtnAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogUtils.e("initBtnGroup:" + e.getMessage());
        }
    }

    /**
     * Stops both indicators 2000 ms later, on a Handler bound to the calling thread's looper.
     * While the flag is false the indicators are left alone.
     */
    private void cancelRefreshPullDown() {
        if (refreshPullDownFlag) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPullDown.stopRefresh();
                    refreshPullDown.stopLoadMore();
                    refreshPullDownFlag = false;
                }
            }, 2000);
        }
    }

    private void getLocalHomeData() {
        homeData = HaierApplication.getInstance().getHomeData();
        if (homeData != null) {
            Message msg = new Message();
            msg.what = Code.CODE_HOME_DATA_SUCCESS;
            // handleMessage is called directly instead of being sent, so cached content is drawn
            // before the network request even starts.
            handler.handleMessage(msg);
        }
    }

    /**
     * The network response replaces homeData, is saved back to the cache, and causes a second
     * redraw through the queue. Both callbacks end in a message, so a pending indicator is handled
     * on success and on failure.
     */
    private void getHomeData() {
        getLocalHomeData();
        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_APP_HOME_DATA, ApiUtils.getRequestParams(), new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d("getHomeData:" + responseInfo.result.toString());
                // The envelope is parsed first; its data field is parsed into HomeDataModel only
                // when isSuccess holds.
                ApiResult result = JSONObject.parseObject(responseInfo.result.toString(), ApiResult.class);
                if (result.isSuccess()) {
                    homeData = JSON.parseObject(result.getData(), HomeDataModel.class);
                    HaierApplication.getInstance().saveHomeData(homeData);
                    handler.sendEmptyMessage(Code.CODE_HOME_DATA_SUCCESS);
                } else {
                    handler.sendEmptyMessage(Code.CODE_HOME_DATA_FAIL);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(msg);
                handler.sendEmptyMessage(Code.CODE_HOME_DATA_FAIL);
            }
        });
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            case R.id.iv_avatar:
                if (HaierApplication.getInstance().getUserInfo() != null) {
                    // The file name is built from the camera directory, "/time", today's string
                    // and ".jpg". The path is kept in the field so onSaveInstanceState can carry
                    // it across recreation. The popup is anchored to mFragmentHome.
                    cameraPath = PickPhotoUtil.CAMERA_PATH + "/time" + PickPhotoUtil.getStringToday() + ".jpg";
                    ShowPopup popup = new ShowPopup(getActivity(), mFragmentHome);
                    popup.showPhotoWindow( cameraPath);
                } else {
                    startActivity(new Intent(getActivity(), GuideActivity.class));
                }
                break;
            case R.id.ib_share:
                shareStore();
                break;
            case R.id.ib_preview:
                if (HaierApplication.getInstance().getUserInfo() == null) {
                    startActivity(new Intent(getActivity(), GuideActivity.class));
                } else {
                    startHWebViewActivity(HttpUrl.DORDERO_H5_STORE_PREVIEW);
                }
                break;
            case R.id.ln_home_bottom_tip:
                // Opens the newcomer guide page with no login check, unlike preview and share.
                startHWebViewActivity(HttpUrl.DORDERO_H5_NEWHANDS_READ);

                break;
        }
    }

    /**
     * Logged-out users go to GuideActivity. Otherwise the store name and type name are joined with
     * no separator for both title and content, e.g. "Shop" and "Mall" give "ShopMall". The link
     * carries the user's mid as storeId plus fromUrl=3rd, and a null avatar id falls back to a
     * fixed default image URL.
     */
    private void shareStore() {
        if (HaierApplication.getInstance().getUserInfo() == null) {
            startActivity(new Intent(getActivity(), GuideActivity.class));
        } else {
            Intent intent = new Intent();
            String shareStr=HaierApplication.getInstance().getUserInfo().getStoreName()+HaierApplication.getInstance().getUserInfo().getStoreTypeName();
            intent.putExtra("title", shareStr);
            intent.putExtra("content",shareStr);
            intent.putExtra("link", HttpUrl.DORDERO_H5_STORE_SHARE + "?" + "storeId=" + HaierApplication.getInstance().getUserInfo().getMid() + "&" + "fromUrl=3rd");
            String url=HaierApplication.getInstance().getUserInfo().getAvatarImageFileId();
            intent.putExtra("imgUrl", url==null?"http://www.shop.example/mstatic/wd/v2/img/icons/ic_default_avatar.png":url);
            intent.setClass(mContext, ShareActivity.class);

            // onActivityResult has no case for CODE_SHARE, so the share result is ignored.
            startActivityForResult(intent, Code.CODE_SHARE);
        }
    }

    /**
     * Path of the photo file chosen on the last avatar click; saved in onSaveInstanceState and
     * restored in onCreate.
     */
    public String cameraPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Code.SCANNING_REQUEST_CODE:
                // Only scan results are handled, and a scan that does not return RESULT_OK does
                // nothing.
                if (resultCode == Activity.RESULT_OK) {
                    String res = data.getExtras().getString("result");
                    Uri resUri = Uri.parse(res);
                    // The scheme must equal lower-case http exactly, so https is rejected, while
                    // the host comparison ignores case. An accepted link opens with ?page=app_home
                    // appended.
                    if ("http".equals(resUri.getScheme()) && "m.shop.example".equalsIgnoreCase(resUri.getHost())) {
                        startHWebViewActivity(res + "?page=app_home");
                    } else {
                        ToastUtils.show(mContext, "不支持非顺逛二维码");
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this tab as current in MainActivity's static field each time the fragment resumes.
        MainActivity.curFragmentTag = getString(R.string.tab_tab_home);
        // Rebuilds the buttons so that changes to the application's app list show on return; this
        // is skipped until home data exists.
        if (homeData != null) {
            initBtnGroup();
        }
        if (HaierApplication.getInstance().getUserInfo() != null) {
            ImageLoader.getInstance().displayImage(ImageUtils.getImage(HaierApplication.getInstance().getUserInfo().getAvatarImageFileId()), mAvatarIv, ImageLoaderUtils.getAvatarOption());
            // Shop info (delivered as what 2001 to shopInfoHandler) and location are requested
            // only when logged in and online.
            if (DeviceUtils.isNetworkConnected(mContext)) {
                ShopInfo.getShopInfo(getActivity(), ShopInfo.FINSH_NO, shopInfoHandler);
                HaierApplication.getInstance().startGetLocation(new HaierLocationListener());
            }
        } else {
            // Logged out: a demo avatar and the default store name are shown, while the figure
            // text views keep whatever they last showed.
            mAvatarIv.setImageResource(R.drawable.ic_avatar_demo);
            tvShopName.setText("顺逛");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 107 means homeData is available, from the cache or the network. 109 means the request
     * failed or was answered unsuccessfully.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Code.CODE_HOME_DATA_SUCCESS:
                    // With a null homeData nothing is rebuilt, and a pending indicator is not
                    // stopped on this path.
                    if (homeData != null) {
                        initBanner();
                        initBtnGroup();
                        cancelRefreshPullDown();
                    }
                    break;
                case Code.CODE_HOME_DATA_FAIL:
                    cancelRefreshPullDown();
                    break;
            }
        }
    };

    /**
     * Stops the client on a non-null fix and resolves an address id into addressHandler from
     * province, city and district. A null fix, or one whose province and city are both null, uses
     * a fixed default province, city and district. The listener unregisters itself only when a fix
     * arrives, so after a null fix it stays registered.
     */
    public class HaierLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                HaierApplication.getInstance().mLocationClient.stop();
                LogUtils.i("定位:" + location.getProvince() + "," + location.getCity() + "," + location.getDistrict() + ",Type:" + location.getLocType());
            }
            if (location == null) {
                AddressUtil.getAddressId(getActivity(), "北京", "北京", "昌平区", addressHandler);
            } else {
                if (location.getProvince() == null && location.getCity() == null) {
                    AddressUtil.getAddressId(getActivity(), "北京", "北京", "昌平区", addressHandler);
                } else {
                    AddressUtil.getAddressId(getActivity(), location.getProvince(), location.getCity(), location.getDistrict(), addressHandler);
                }
                HaierApplication.getInstance().mLocationClient.unRegisterLocationListener(this);
            }
        }
    }

    /**
     * Stores the resolved address id under DORDERO_ADDRESS. A null obj leaves the previously saved
     * value.
     */
    Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.i("addressId" + msg.obj);
            if (msg.obj != null) {
                String addressId = (String) msg.obj;
                HaierApplication.getInstance().saveSpByKeyValue(Const.DORDERO_ADDRESS, addressId);
            }
        }
    };

    /**
     * Null profit, pv and order values show as "0", a null store name shows the default name, and
     * an empty type name shows blank. The profit text view is not filled here, and message codes
     * other than SHOP_SUCCESS are ignored.
     */
    private Handler shopInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ShopInfo.SHOP_SUCCESS:
                    StoreInfo storeInfo = (StoreInfo) msg.obj;
                    mIncomeTv.setText(storeInfo.getAccumulatedProfit() == null ? "0" : storeInfo.getAccumulatedProfit());
                    mTodayPvTv.setText(storeInfo.getAccumulatedPv() == null ? "0" : storeInfo.getAccumulatedPv());
                    mTodayOrderTv.setText(storeInfo.getAccumulatedOrder() == null ? "0" : storeInfo.getAccumulatedOrder());
                    tvShopName.setText(storeInfo.getStoreName() == null ? "顺逛" : storeInfo.getStoreName());
                    mStoreTypeNameTv.setText(TextUtils.isEmpty(storeInfo.getStoreTypeName()) ? "" : storeInfo.getStoreTypeName());
                    break;
                default:
                    break;
            }
        }
    };
}
