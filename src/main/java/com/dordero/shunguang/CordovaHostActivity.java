package com.dordero.shunguang;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * Cordova插件的宿主，加载config.xml里的启动页
 */
public class CordovaHostActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
