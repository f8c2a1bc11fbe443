/*
 * Hosts Cordova: after the parent onCreate runs, it records any link the app was opened with and
 * then loads launchUrl.
 */
package com.dordero.shunguang;

import android.os.Bundle;

import com.dordero.shunguang.update.SPUtils;

import org.apache.cordova.CordovaActivity;

/**
 * Cordova插件的宿主，加载config.xml里的启动页
 */
public class CordovaHostActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 打开App的链接，由EmcPlugin的openApp交给h5
        if (getIntent().getDataString() != null) {
            // Written only when the intent carries link data; without it, an earlier stored
            // schemeUrl is kept rather than cleared.
            new SPUtils(this).put("schemeUrl", getIntent().getDataString());
        }
        loadUrl(launchUrl);
    }
}
