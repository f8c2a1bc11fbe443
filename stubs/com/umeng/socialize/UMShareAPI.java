// Stand-in for Umeng social 6.x UMShareAPI, and the test hooks of both Umeng social APIs: no network; a sign-in
// answers on the main thread with the data handed in by setLoginResult (none: cancelled); a share succeeds unless
// setShareError hands in a failure.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
    public static Map<String, String> authData, userInfo;
    public static Throwable shareError;

    public static void setLoginResult(Map<String, String> auth, Map<String, String> info) {
        authData = auth;
        userInfo = info;
    }

    public static void setShareError(Throwable t) {
        shareError = t;
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, listener, authData);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, listener, userInfo);
    }

    private static void answer(SHARE_MEDIA platform, UMAuthListener listener, Map<String, String> data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (data == null) listener.onCancel(platform, 0);
            else listener.onComplete(platform, 0, data);
        });
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String pkg = platform == SHARE_MEDIA.SINA ? "com.sina.weibo"
                : platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE ? "com.tencent.mobileqq" : "com.tencent.mm";
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void release() {}
}
