// Stand-in for the GrowingIO agent hooks: each does the call it wraps and records nothing.
package com.growingio.android.sdk.agent;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public class VdsAgent {
    public static void showToast(Toast toast) {
        toast.show();
    }

    public static void setWebChromeClient(WebView webView, WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public static void onClick(Object listener, View view) {
    }
}
