/*
 * Click listener that records each click with NBSEventTrace, then calls sendPayReq on the held
 * PayActivity.
 */
package com.dordero.shunguang.base.wechat;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

class SendPayClickListener implements View.OnClickListener {

    final PayActivity payActivity;

    SendPayClickListener(PayActivity payActivity) {
        this.payActivity = payActivity;
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        payActivity.sendPayReq();
    }
}
