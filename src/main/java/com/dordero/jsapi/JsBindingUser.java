/*
 * Defines nothing beyond JsInterface; its constructor passes the activity and the web view
 * straight to the parent.
 */
package com.dordero.jsapi;

import android.app.Activity;

import com.dordero.base.widget.HWebView;

/**
 * JS namespace jsbinding_user.
 */
public class JsBindingUser extends JsInterface {

    public JsBindingUser(Activity activity, HWebView wv) {
        super(activity, wv);
    }
}
