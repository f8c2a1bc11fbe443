/*
 * Share page that takes title, content, link and imgUrl from intent extras and closes at once when
 * link is null or empty. Otherwise OpenShare loads the content into mController, and initView
 * builds a six-cell grid that pairs labels and icons by index. Tapping a cell records shareType
 * and posts through mController. The post callback sets code, and goBack returns code and
 * shareType under result code Code.CODE_SHARE. onActivityResult passes results to the matching SSO
 * handler so platform sign-in flows can finish.
 */
package com.dordero.shunguang.base.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.BaseActivity;
import com.dordero.shunguang.base.util.Code;
import com.dordero.shunguang.base.util.DeviceUtils;
import com.dordero.shunguang.base.util.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.umeng.social.OpenShare;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 分享页面
 */
public class ShareActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final static  int THUMB_SIZE = 100;
    /**
     * 友盟分享类
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    String[] labels;
    GridView gridView;
    private String mLink;  //复制链接接要
    int code = 0;
    /**
     * Stays 0 when the page closes without choosing a platform; the copy-link cell leaves it
     * unchanged.
     */
    int shareType = 0;  //1:qq;2:空间;3:微信朋友;4微信朋友圈;5:微博;
    private int[] sourceImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_share_window);
        // Expects extras carrying the keys title, content, link and imgUrl.
        Bundle args = getIntent().getExtras();
        String title = args.getString("title");
        String content = args.getString("content");
        String link = args.getString("link");
        mLink = link;
        String imgUrl = args.getString("imgUrl");
        //获取分享内容
        if (link == null || link.equals("")) {
            finish();
        } else {
            OpenShare openShare = new OpenShare(mController, this);
            openShare.share(title, content, link, imgUrl);   //微信/朋友/微博 分享仪界面
            initView();
        }

    }

    /**
     * 初始化分享面板
     */
    private void initView() {
        labels = getResources().getStringArray(R.array.shares_open);
        // R.array.shares_open must hold at least six items, or the fixed assignments below throw;
        // any item past the sixth keeps icon id 0.
        sourceImg = new int[labels.length];
        sourceImg[0] = R.drawable.ic_weixin;
        sourceImg[1] = R.drawable.ic_friend;
        sourceImg[2] = R.drawable.ic_weibo;
        sourceImg[3] = R.drawable.ic_qq;
        sourceImg[4] = R.drawable.ic_zone;
        sourceImg[5] = R.drawable.ic_link;
        List<CustomerLogo> logos = new ArrayList<CustomerLogo>();
        // The label order must match both the icon order above and the position checks in
        // onItemClick.
        for (int i = 0; i < labels.length; i++) {
            CustomerLogo logo = new CustomerLogo();
            logo.label = labels[i];
            logo.logo = sourceImg[i];
            logos.add(logo);
        }
        GridViewAdapter adapter = new GridViewAdapter(this, logos);
        gridView = (GridView) this.findViewById(R.id.gridView1);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
        //设置透明背景
        final View view = findViewById(R.id.window_out_relative);
        if (view != null)
            view.setBackgroundResource(R.color.share_window_cancel_color);
        //动画过渡
        Animation translateAnimation = AnimationUtils.loadAnimation(this,
                R.anim.push_share_in);
        // The slide-in animation starts before its listener is attached.
        view.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setBackgroundResource(R.color.black);
                // After the slide-in, the backdrop turns black at alpha 75 of 255, about 29%
                // opaque.
                view.getBackground().setAlpha(75);

            }
        });

        // A touch released above the top of relative_top_hub closes the page. For example, with
        // top 800, a release at y 500 closes it and a release at y 900 does not. Returning true
        // consumes every touch on the backdrop.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NBSEventTrace.onTouchEvent(v, event);
                //底部的占位布局
                int y = (int) event.getY();
                int top = findViewById(R.id.relative_top_hub).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top)
                        goBack();
                }
                return true;
            }
        });
        TextView cancelTv = (TextView) this.findViewById(R.id.butom_cancel_button);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                goBack();
            }
        });

    }

    /**
     * 隐藏当前界面，显示上一个界面
     */
    public void goBack() {
        // The background is reset to the cancel color before the closing transition runs.
        findViewById(R.id.window_out_relative).setBackgroundResource(R.color.share_window_cancel_color);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        Intent i = new Intent();
        i.putExtra("code", code);
        i.putExtra("shareType", shareType);
        // The result code is always Code.CODE_SHARE: code in the extras is 1 only after a
        // successful post, and shareType names the platform last chosen.
        this.setResult(Code.CODE_SHARE, i);
        finish();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This check runs before every branch, so copy-link and cancel are also blocked while
        // offline.
        if (!DeviceUtils.isNetworkConnected(mContext)) {
            ToastUtils.show(mContext, R.string.string_network_fail);
            return;
        }
        // Positions follow the icon order from initView: 0 is WEIXIN (shareType 3), 1 is
        // WEIXIN_CIRCLE (4), 2 is SINA (5), 3 is QQ (1) and 4 is QZONE (2).
        if (position == 0) {
            //weixin
            shareType = 3;
            postShare(SHARE_MEDIA.WEIXIN);

        } else if (position == 1) {
            //weixin lines
            shareType = 4;
            postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (position == 2) {
            //weibo
            shareType = 5;
            postShare(SHARE_MEDIA.SINA);
        } else if (position == 3) {
            // qq
            shareType = 1;
            postShare(SHARE_MEDIA.QQ);

        } else if (position == 4) {
            // qq sp
            shareType = 2;
            postShare(SHARE_MEDIA.QZONE);

        } else if (position == 5) {
            //复制链接
            if (!mLink.equals("")) {
                ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the link without closing the page, so the user can still pick a platform
                // afterwards.
                cmb.setText(mLink);
                showToast(R.string.string_copy_seccess);
            }
        } else {
            //取消
            goBack();
        }
    }

    /**
     * 友盟分享方法
     *
     * @param share_media 分享平台
     */
    private void postShare(SHARE_MEDIA share_media) {
        // Only exceptions thrown while starting the post are caught here, not those raised later
        // inside the callback.
        try {
            mController.postShare(this, share_media, new SocializeListeners.SnsPostListener() {
                //分享开始的回调
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    // Only eCode 200 sets code to 1; both branches close the page, so one post
                    // attempt ends this activity.
                    if (eCode == 200) {

                        code = 1;
                        goBack();
                    } else {
                        code = 0;
                        goBack();
                    }
                }
            });
        } catch (Exception e) {
            // A failure closes the page like a failed share: code 0 goes back to the caller.
            e.printStackTrace();
            code = 0;
            goBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		/*
		 * 根据requestCode获取对应的SsoHandler
		 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

}
