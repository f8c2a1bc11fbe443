/*
 * Click listener that records each click with NBSEventTrace, then creates a new GetPrepayIdTask
 * bound to the held PayActivity and executes it. Each click gets its own task.
 */
package com.dordero.shunguang.base.wechat;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

class GetPrepayIdClickListener implements View.OnClickListener {

    final PayActivity payActivity;

    GetPrepayIdClickListener(PayActivity payActivity) {
        this.payActivity = payActivity;
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        PayActivity.GetPrepayIdTask getPrepayId = payActivity.new GetPrepayIdTask();
        getPrepayId.execute();
    }
}
