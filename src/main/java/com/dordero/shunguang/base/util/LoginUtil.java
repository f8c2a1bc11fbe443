/*
 * Sends the user to a store web page only when the cached user has a store status equal to 1. A
 * missing user, a missing status or any other status opens GuideActivity and drops the URL.
 */
package com.dordero.shunguang.base.util;

import android.content.Context;
import android.content.Intent;

import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.model.UserModel;
import com.dordero.shunguang.view.activity.GuideActivity;
import com.dordero.shunguang.view.activity.HWebviewActivity;

public class LoginUtil {

    public static void isLoginStore(Context mContext, String url) {
        Intent intent = new Intent(mContext, HWebviewActivity.class);
        if (HaierApplication.getInstance().getUserInfo() != null
                && HaierApplication.getInstance().getUserInfo().getStoreStatus() !=null) {
            UserModel user = HaierApplication.getInstance().getUserInfo();
            // Any non-null status other than 1 (0, for example) goes to GuideActivity with no URL
            // extra.
            if(user.getStoreStatus() == 1){
                intent.putExtra(Const.WEBVIEW_URL, url);
                mContext.startActivity(intent);
            }else{
                Intent guideIntent = new Intent(mContext, GuideActivity.class);
                mContext.startActivity(guideIntent);
            }
        } else {
            Intent loginIntent = new Intent(mContext, GuideActivity.class);
            mContext.startActivity(loginIntent);
        }
    }

}
