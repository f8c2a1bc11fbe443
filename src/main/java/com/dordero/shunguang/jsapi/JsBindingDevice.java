/*
 * Thin subclass of JsInterface that only passes the activity and web view to the parent
 * constructor.
 */
package com.dordero.shunguang.jsapi;

import android.app.Activity;

import com.dordero.shunguang.base.widget.HWebView;

/**
 * JS namespace jsbinding_device.
 */
public class JsBindingDevice extends JsInterface {

    public JsBindingDevice(Activity activity, HWebView wv) {
        super(activity, wv);
    }
}
