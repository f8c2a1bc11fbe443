/*
 * Adds no behaviour to JsInterface; the constructor only forwards the hosting activity and the web
 * view to the parent.
 */
package com.dordero.jsapi;

import android.app.Activity;

import com.dordero.base.widget.HWebView;

/**
 * JS namespace jsbinding_pay.
 */
public class JsBindingPay extends JsInterface {

    public JsBindingPay(Activity activity, HWebView wv) {
        super(activity, wv);
    }
}
