// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served): only what the warranty module calls.
// A test hands in results and errors through the listener that was set.
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;

public class RecognizerDialog {
    public RecognizerDialogListener listener;
    public boolean shown;

    public RecognizerDialog(Context context, InitListener listener) {
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        shown = true;
    }
}
