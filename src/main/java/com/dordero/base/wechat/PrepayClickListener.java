/*
 * Click listener that reports the click to NBSEventTrace and then starts a
 * PayActivity.GetPrepayIdTask bound to the stored activity.
 */
package com.dordero.base.wechat;

import android.view.View;

import com.dordero.shunguang.base.wechat.PayActivity;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

class PrepayClickListener implements View.OnClickListener {
    final PayActivity payActivity;

    PrepayClickListener(PayActivity activity) {
        payActivity = activity;

    }

    @Override
    public void onClick(View v) {
    	NBSEventTrace.onClickEvent(v);
    	// A new inner-class instance is created on every click, tied to payActivity through the
    	// qualified new.
    	PayActivity.GetPrepayIdTask getPrepayId = payActivity.new GetPrepayIdTask();
        getPrepayId.execute();
    }
}
