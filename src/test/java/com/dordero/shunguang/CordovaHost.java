package com.dordero.shunguang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** For tests: the Cordova host started by Robolectric, and plugin actions run on the plugins its PluginManager loads. */
public class CordovaHost {
    public final ActivityController<CordovaHostActivity> controller;
    public final CordovaHostActivity activity;
    public final CordovaWebView webView;

    public CordovaHost() {
        this(null);
    }

    /** Started by the given intent, as a link opens the app. */
    public CordovaHost(Intent intent) {
        controller = Robolectric.buildActivity(CordovaHostActivity.class, intent).setup();
        activity = controller.get();
        webView = ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView();
        // Robolectric's WebView never finishes loading: clear the load timer as a finished page does, or its
        // "Application Error" dialog shows 20 s later, in whichever test runs then.
        webView.stopLoading();
    }

    /** Runs the action as the JS bridge does: the plugin named in config.xml, the args as a JSON array string. */
    public Answer run(String service, String action, Object... args) throws JSONException {
        Answer answer = new Answer();
        answer.valid = webView.getPluginManager().getPlugin(service).execute(action, new JSONArray(Arrays.asList(args)).toString(), answer);
        return answer;
    }

    /** Records what the page would get; like every CallbackContext it answers only once. */
    public class Answer extends CallbackContext {
        /** false: Cordova answers INVALID_ACTION */
        public boolean valid;
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();

        Answer() {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            if (!isFinished()) results.add(result);
            super.sendPluginResult(result);
        }

        /** The answer, waiting up to 5 s for one from another thread; null if none came. */
        public PluginResult await() throws InterruptedException {
            for (int i = 0; i < 500 && results.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return results.isEmpty() ? null : results.get(0);
        }
    }
}
