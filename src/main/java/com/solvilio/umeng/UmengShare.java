/*
 * Builds and sends shares through the SDK's ShareAction, one instance per request. The
 * six-argument constructor stores a title, text, image URL and link, which startShare sends as a
 * web card, either directly or after a pick on openShareDialog's board. The two-argument
 * constructor serves shareImageToPlatform, which sends one image plus text. Every share uses
 * umShareListener: success sends the platform to callbackContext, while start, error and cancel
 * only show toasts, so JavaScript never gets an error reply from here.
 */
package com.solvilio.umeng;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;

import org.apache.cordova.CallbackContext;

/**
 * 友盟分享处理类
 */
public class UmengShare {

    private ShareAction mShareAction;
    private String title;
    private String content;
    private String imageUrl;
    private String url;
    private Activity mActivity = null;
    private CallbackContext callbackContext = null;

    public UmengShare(Activity activity, CallbackContext callbackContext) {
        this.mActivity = activity;
        this.callbackContext = callbackContext;
    }

    public UmengShare(Activity activity, String title, String content, String imageUrl, String url, CallbackContext callbackContext) {
        this.mActivity = activity;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.url = url;
        this.callbackContext = callbackContext;
    }

    public void openShareDialog () {
        // The board lists five platforms plus a custom "copy" button, and a tap goes to
        // shareBoardlistener instead of sharing at once.
        this.mShareAction =  new ShareAction(mActivity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE)
                .addButton("copy", "copy", "umeng_socialize_copy", "umeng_socialize_copy").setShareboardclickCallback(shareBoardlistener);
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        config.setIndicatorVisibility(false);
        config.setTitleVisibility(false);
        config.setCancelButtonVisibility(false);

        mShareAction.open(config);
    }

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // A null share_media marks the custom button; copy only shows a toast and sends no
            // reply, while a real platform shares the stored web card.
            if (share_media == null) {
                if (snsPlatform.mKeyword.equals("copy")) {
                    Toast.makeText(mActivity, "add button success", Toast.LENGTH_LONG).show();
                }
            } else {
                startShare(share_media);
            }
        }
    };

    public void startShare(SHARE_MEDIA share_media) {
        try{
            UMWeb web = new UMWeb(this.url);
            web.setTitle(this.title);
            web.setThumb(new UMImage(mActivity, this.imageUrl));
            web.setDescription(this.content);
            new ShareAction(this.mActivity).setPlatform(share_media).setCallback(this.umShareListener).withMedia(web).share();
        } catch (Exception e) {
            Toast.makeText(mActivity, "分享平台异常，请稍后再试", Toast.LENGTH_LONG).show();
        }
    }

    public void shareImageToPlatform (SHARE_MEDIA share_media, String imgUrl, String text) {
        try {
            UMImage image = new UMImage(mActivity, imgUrl);
            // Every platform except SINA gets the image as its own thumbnail.
            if(share_media != SHARE_MEDIA.SINA) {
                image.setThumb(image);
            }
            new ShareAction(this.mActivity).setPlatform(share_media).setCallback(this.umShareListener)
                    .withText(text).withMedia(image).share();
        } catch (Exception e) {
            Toast.makeText(mActivity, "分享平台异常，请稍后再试", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The overloads differ only in where the image comes from (URL string, file or bitmap); all
     * other steps are the same.
     */
    public void shareImageToPlatform (SHARE_MEDIA share_media, File file, String text) {
        try {
            UMImage image = new UMImage(mActivity, file);
            if(share_media != SHARE_MEDIA.SINA) {
                image.setThumb(image);
            }
            new ShareAction(this.mActivity).setPlatform(share_media).setCallback(this.umShareListener)
                    .withText(text).withMedia(image).share();
        } catch (Exception e) {
            Toast.makeText(mActivity, "分享平台异常，请稍后再试", Toast.LENGTH_LONG).show();
        }
    }
    public void shareImageToPlatform (SHARE_MEDIA share_media, Bitmap bitmap, String text) {
        try {
            UMImage image = new UMImage(mActivity, bitmap);
            if(share_media != SHARE_MEDIA.SINA) {
                image.setThumb(image);
            }
            new ShareAction(this.mActivity).setPlatform(share_media).setCallback(this.umShareListener)
                    .withText(text).withMedia(image).share();
        } catch (Exception e) {
            Toast.makeText(mActivity, "分享平台异常，请稍后再试", Toast.LENGTH_LONG).show();
        }
    }

    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, "正在打开分享平台", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The only reply sent to JavaScript from this listener.
            callbackContext.success(platform.toString());
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            String msg = t.getMessage();
            // The message is matched against the SDK's not-installed text to choose the toast; any
            // other message, or null, gives the generic failure toast.
            if(msg != null && msg.contains("没有安装应用")) {
                Toast.makeText(mActivity, "没有安装应用", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, "分享已取消", Toast.LENGTH_SHORT).show();
        }
    };
}
