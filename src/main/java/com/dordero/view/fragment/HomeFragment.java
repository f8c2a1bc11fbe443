/*
 * Drives the home tab: it fills a banner slider and a sorted button grid from home data, shows
 * store figures, and handles taps on the avatar, share, preview and tips views. getHomeData first
 * replays any cached home data through the main handler at once, then fetches fresh data; the
 * callback saves it and posts a success or failure message to the same handler, which rebuilds the
 * banner and grid or ends a pull-to-refresh. onResume separately asks ShopInfo for store figures,
 * which arrive at shopInfoHandler. homeData, refreshPullDownFlag and the views found in initView
 * are the state these paths share, and initView runs before getHomeData so the views exist when
 * messages arrive.
 */
package com.dordero.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.dordero.R;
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
import com.dordero.shunguang.base.util.ImageLoaderUtils;
import com.dordero.shunguang.base.util.ImageUtils;
import com.dordero.base.util.Code;
import com.dordero.base.util.LoginUtil;
import com.dordero.base.util.ShopInfo;
import com.dordero.shunguang.base.util.ToastUtils;
import com.dordero.shunguang.base.widget.ScrollGridView;
import com.dordero.view.activity.GuideActivity;
import com.dordero.view.activity.MainActivity;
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

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initBanner looks the slider up from it on every call, so it
     * always works on the current view.
     */
    private View v;
    private ImageButton mPreviewIBtn;
    private ImageButton mShareIBtn;
    private ScrollGridView mBtnGridView;
    private SliderLayout mBanner;

    private LinearLayout mFragmentHome;
    private LinearLayout mIncomeLl;
    private LinearLayout mTodayProfitLl;
    private LinearLayout mTodayPvLl;
    private LinearLayout mRecommendCurrentPriceLl;

    private TextView mIncomeTv;
    private TextView mTodayPvTv;
    private TextView mTodayProfitTv;
    private TextView mTodayOrderTv;

    private TextView tvShopName;
    public ImageView mAvatarIv;
    /**
     * Path of the photo file picked on an avatar tap; it is saved with the instance state so it
     * survives recreation while the camera app is in front.
     */
    public String cameraPath;
    private TextView mHomeBottomTipLn;
    /**
     * Latest home data, from the cache or the server; while it is null the handler skips the
     * rebuild and onResume skips the grid.
     */
    private HomeDataModel homeData;
    private List<BannerModel> bannerModelList;
    private List<HomeAppModel> btnModelList;
    private SwipeRefreshLayout refreshPullDown;
    /**
     * True only between a user pull and the delayed spinner hide, so loads that were not started
     * by a pull never touch the spinner.
     */
    private boolean refreshPullDownFlag = false;
    private HomeAppAdapter mHomeBtnAdapter;

    /**
     * A no-argument Handler runs its messages on the looper of the thread that builds the
     * fragment, so network callbacks reach the views through it rather than touching them
     * directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Code.CODE_HOME_DATA_SUCCESS:
                // A success message whose data parsed to null changes nothing, and in that case
                // the spinner is not stopped either.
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
     * Store figures arrive here after onResume asks ShopInfo; a null profit, page view or order
     * count shows as "0", and a null store name shows the default shop name.
     */
    private Handler shopInfoHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ShopInfo.SHOP_SUCCESS:
                    StoreInfo storeInfo = (StoreInfo) msg.obj;
                    mIncomeTv.setText(storeInfo.getAccumulatedProfit() == null ? "0" : storeInfo.getAccumulatedProfit());
                    mTodayPvTv.setText(storeInfo.getAccumulatedPv() == null ? "0" : storeInfo.getAccumulatedPv());
                    mTodayOrderTv.setText(storeInfo.getAccumulatedOrder() == null ? "0" : storeInfo.getAccumulatedOrder());
                    tvShopName.setText(storeInfo.getStoreName() == null ? "顺逛" : storeInfo.getStoreName());
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A photo taken while the activity was recreated is still found under its path.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        // The listener only logs the first fix and stops the client; nothing else on this screen
        // uses the location.
        HaierApplication.getInstance().startGetLocation(new HaierLocationListener());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the read in onCreate, which restores the path after recreation.
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_home, container, false);

        initView();

        // Runs on every view creation, so returning to the tab with a new view draws the cache at
        // once and refreshes from the server.
        getHomeData();

        return v;
    }

    private void initView() {
        mFragmentHome = (LinearLayout) v.findViewById(R.id.ll_fragment_home);
        refreshPullDown = (SwipeRefreshLayout) v.findViewById(R.id.refresh_pulldown);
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

        mHomeBottomTipLn.setOnClickListener(this);

        mPreviewIBtn.setOnClickListener(this);
        mShareIBtn.setOnClickListener(this);

        mIncomeLl.setOnClickListener(this);
        mTodayProfitLl.setOnClickListener(this);
        mTodayPvLl.setOnClickListener(this);
        mRecommendCurrentPriceLl.setOnClickListener(this);

        mIncomeTv.setOnClickListener(this);
        mTodayPvTv.setOnClickListener(this);
        mTodayProfitTv.setOnClickListener(this);
        mTodayOrderTv.setOnClickListener(this);

        mAvatarIv.setOnClickListener(this);

        setRefreshPullDown();
    }

    public void setRefreshPullDown() {
        refreshPullDown.setColorSchemeColors(getResources().getColor(R.color.text_dingzhi_blue));

        refreshPullDown.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set before loading so that the cached pass and the server answer can
                // both end the spinner.
                refreshPullDownFlag = true;
                getHomeData();
            }
        });
    }

    private void initBanner() {

        // A null banner list or a bad item throws inside the try and is only logged; since
        // removeAllSliders has already run, the banner is left empty.
        try {
            bannerModelList = homeData.getBanner();

            mBanner = (SliderLayout) v.findViewById(R.id.slider_banner);

            mBanner.buildDrawingCache();

            // Clearing first keeps repeated calls from stacking slides: three cached banners
            // followed by three from the server give three slides, not six.
            mBanner.removeAllSliders();

            for (final BannerModel model : bannerModelList) {
                DefaultSliderView sliderView = new DefaultSliderView(getActivity());

                sliderView.image(ImageUtils.getImage((model.getImage())));
                sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView baseSliderView) {
                        // Each slide keeps its own model, so a tap passes that banner's URL to
                        // LoginUtil.isLoginStore.
                        LoginUtil.isLoginStore(mContext, model.getUrl());
                    }
                });

                mBanner.addSlider(sliderView);
            }
        } catch (Exception e) {
            LogUtils.e("initBanner:" + e.getMessage());
        }

    }

    private void initBtnGroup() {
        try {
            // A new list on every call, so the adapter never shares a list that is being rebuilt.
            btnModelList = new ArrayList<HomeAppModel>();
            List<HomeAppModel> otherAppList = new ArrayList<HomeAppModel>();
            ArrayList<HomeAppModel> mainAppList = homeData.getHomeBtnList();

            btnModelList.addAll(mainAppList);

            // Entries held at application level are appended when present and mixed with the
            // server's buttons.
            if (HaierApplication.getInstance().getAppList() != null) {
                btnModelList.addAll(HaierApplication.getInstance().getAppList());
            }

            // The merged list follows HomeAppModel's natural order, so server and application
            // entries interleave by that order rather than by source.
            Collections.sort(btnModelList);

            // The adapter is created when the grid has none, also after the view was recreated.
            // Later calls hand it the new list and notify it of the change.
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

    private void cancelRefreshPullDown() {
        if (refreshPullDownFlag) {
            // The spinner is hidden 2000 ms later. When a cache exists, the cached pass schedules
            // a hide as well, so the spinner closes about two seconds after the pull even if the
            // server answers later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPullDown.setRefreshing(false);
                    refreshPullDownFlag = false;
                }
            }, 2000);
        }
    }

    /**
     * handleMessage is called directly rather than sent, so the cached content is drawn before
     * onCreateView returns instead of after the message queue.
     */
    private void getLocalHomeData() {
        homeData = HaierApplication.getInstance().getHomeData();
        if (homeData != null) {
            android.os.Message msg = new android.os.Message();
            msg.what = Code.CODE_HOME_DATA_SUCCESS;
            handler.handleMessage(msg);
        }
    }

    /**
     * Shows the cached copy first, then asks the server. A successful response replaces the cache
     * and posts 107; any other answer posts 109.
     */
    private void getHomeData() {
        getLocalHomeData();// 读取本地缓存

        ApiUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpUrl.DORDERO_APP_HOME_DATA, ApiUtils.getRequestParams(),
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LogUtils.d("getHomeData:" + responseInfo.result.toString());
                        // The body is parsed to ApiResult first, and only its data part becomes
                        // HomeDataModel. The model is saved before the message is posted, so
                        // readers of the cache such as MyFragment see the new data.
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
                        // Besides ending the refresh, a transport failure shows a server-error
                        // toast; a response that fails isSuccess shows none.
                        ToastUtils.show(mContext, mContext.getString(R.string.string_server_error));
                    }
                });
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        Intent intent;
        // Only four ids are handled; the stat views also registered in initView fall through to
        // default and do nothing.
        switch (view.getId()) {
            case R.id.iv_avatar:
                if (HaierApplication.getInstance().getUserInfo() != null) {
                    // The path is stored in the field so that onSaveInstanceState can keep it
                    // while the photo popup and camera are in use.
                    cameraPath = PickPhotoUtil.CAMERA_PATH
                            + "/time" + PickPhotoUtil.getStringToday() + ".jpg";
                    ShowPopup popup = new ShowPopup(getActivity(), mFragmentHome);
                    popup.showPhotoWindow(cameraPath);
                } else {
                    intent = new Intent(getActivity(), GuideActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ib_share:
                shareStore();
                break;
            case R.id.ib_preview:
                if (HaierApplication.getInstance().getUserInfo() == null) {
                    intent = new Intent(getActivity(), GuideActivity.class);
                    startActivity(intent);
                } else {
                    // The preview page is the preview URL with the user's member id appended.
                    startHWebViewActivity(HttpUrl.DORDERO_H5_STORE_PREVIEW + HaierApplication.getInstance().getUserInfo().getMid());
                }
                break;
            case R.id.ln_home_bottom_tip:
                startHWebViewActivity(HttpUrl.DORDERO_H5_NEWHANDS_READ);
                break;

            default:
                break;
        }
    }

    private void shareStore() {
        if (HaierApplication.getInstance().getUserInfo() == null) {
            Intent intent = new Intent(getActivity(), GuideActivity.class);
            startActivity(intent);
        } else {

            Intent intent = new Intent();
            // Title and content carry the same text, the store name followed by a fixed suffix.
            intent.putExtra("title", HaierApplication.getInstance().getUserInfo().getStoreName() + "的顺逛小店");
            intent.putExtra("content", HaierApplication.getInstance().getUserInfo().getStoreName() + "的顺逛小店");
            intent.putExtra("link", HttpUrl.DORDERO_H5_STORE_PREVIEW + HaierApplication.getInstance().getUserInfo().getMid() + "&fromUrl=3rd");

            String url = HaierApplication.getInstance().getUserInfo().getAvatarImageFileId();
            // Without an avatar file id a fixed image URL is shared instead.
            intent.putExtra("imgUrl",
                    url != null ? url : "http://cdn.shop.example/file/56601ef637ecdddce9ab7263.png");
            intent.setClass(mContext, ShareActivity.class);
            // No branch in onActivityResult handles CODE_SHARE, so the share result falls to
            // default.
            startActivityForResult(intent, Code.CODE_SHARE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only scan results are acted on, and only when the scan returned RESULT_OK.
        switch (requestCode) {
            case Code.SCANNING_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String res = bundle.getString("result");
                    if (isShopUrl(res)) {
                        startHWebViewActivity(res+"?page=app_home");
                    } else {
                        ToastUtils.show(mContext, "不支持非顺逛二维码");
                    }
                }
                break;

            default:
                break;
        }
    }

    private boolean isShopUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "http".equals(uri.getScheme()) && "m.shop.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * On the first non-null fix it stops the shared location client and logs the fix as JSON; a
     * null fix is ignored and the client keeps running.
     */
    public class HaierLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            HaierApplication.getInstance().mLocationClient.stop();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("time", location.getTime());
            jsonObject.put("error_code", location.getLocType());
            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("longtitude", location.getLongitude());
            jsonObject.put("radius", location.getRadius());
            jsonObject.put("addr", location.getAddrStr());
            LogUtils.d("BaiduLocation JSON:" + jsonObject);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tag is reset on every resume so MainActivity knows the home tab is showing.
        MainActivity.curFragmentTag = getString(R.string.tab_tab_home);

        // Rebuilding the grid on resume picks up changes to the application-level list made while
        // away.
        if (homeData != null) {
            initBtnGroup();
        }

        if (HaierApplication.getInstance().getUserInfo() != null) {
            ImageLoader.getInstance().displayImage(
                    ImageUtils.getImage(HaierApplication.getInstance()
                            .getUserInfo().getAvatarImageFileId()),
                    mAvatarIv, ImageLoaderUtils.getAvatarOption());

            // A logged-in user gets the saved avatar and a fresh store-figures request answered
            // through shopInfoHandler.
            ShopInfo.getShopInfo(getActivity(), ShopInfo.FINSH_NO, shopInfoHandler);
        } else {
            // A logged-out user gets the demo avatar and the default shop name.
            mAvatarIv.setImageResource(R.drawable.ic_avatar_demo);
            tvShopName.setText("顺逛");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
