/*
 * Thin JsInterface subclass; its constructor just forwards the activity and web view to the
 * parent.
 */
package com.dordero.shunguang.jsapi;

import android.app.Activity;

import com.dordero.shunguang.base.widget.HWebView;

/**
 * JS namespace jsbinding_pay.
 */
public class JsBindingPay extends JsInterface {

    public JsBindingPay(Activity activity, HWebView wv) {
        super(activity, wv);
    }
}
