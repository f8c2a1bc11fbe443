/*
 * Adds nothing of its own to JsInterface; it only passes the hosting activity and the web view to
 * the parent constructor.
 */
package com.dordero.jsapi;

import android.app.Activity;

import com.dordero.base.widget.HWebView;

/**
 * JS namespace jsbinding_device.
 */
public class JsBindingDevice extends JsInterface {

    public JsBindingDevice(Activity activity, HWebView wv) {
        super(activity, wv);
    }
}
