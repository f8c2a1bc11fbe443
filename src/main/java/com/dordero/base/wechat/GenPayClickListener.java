/*
 * Click listener that first reports the click to NBSEventTrace and then calls genPayReq on the
 * PayActivity it was built with.
 */
package com.dordero.base.wechat;

import android.view.View;

import com.dordero.shunguang.base.wechat.PayActivity;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

class GenPayClickListener implements View.OnClickListener {
    final PayActivity payActivity;

    GenPayClickListener(PayActivity activity) {
        this.payActivity = activity;
    }

    @Override
    public void onClick(View v) {
    	NBSEventTrace.onClickEvent(v);
    	payActivity.genPayReq();
    }
}
