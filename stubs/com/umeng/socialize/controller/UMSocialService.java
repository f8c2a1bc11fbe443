// Stand-in for the old Umeng social API's UMSocialService: no network; answers on the main thread with the data
// handed in by UMShareAPI.setLoginResult (none: cancelled); a share succeeds unless UMShareAPI.setShareError is set.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * The content is dropped in this stub, whereas Umeng's service keeps it as what postShare
     * sends.
     */
    public void setShareMedia(BaseShareContent content) {}

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        Map<String, String> auth = UMShareAPI.authData;
        post(() -> {
            listener.onStart(platform);
            if (auth == null) {
                listener.onCancel(platform);
                return;
            }
            Bundle value = new Bundle();
            for (Map.Entry<String, String> e : auth.entrySet()) value.putString(e.getKey(), e.getValue());
            listener.onComplete(value, platform);
        });
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        Map<String, String> info = UMShareAPI.userInfo;
        post(() -> {
            listener.onStart();
            listener.onComplete(info == null ? -1 : 200, info == null ? null : new HashMap<String, Object>(info));
        });
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        int code = UMShareAPI.shareError == null ? 200 : -1;
        post(() -> {
            listener.onStart();
            listener.onComplete(platform, code, new SocializeEntity());
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
