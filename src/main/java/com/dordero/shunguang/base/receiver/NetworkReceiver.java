/*
 * Forwards each broadcast it receives to the Handler given at construction. The network type read
 * at that moment goes into a Message whose what is Code.NETWORK_RECEIVER, with the type in its
 * Bundle under "netState". Which broadcasts arrive depends on how the caller registers this
 * receiver.
 */
package com.dordero.shunguang.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dordero.shunguang.base.util.Code;
import com.dordero.shunguang.base.util.DeviceUtils;

/**
 * 监听网络状态
 */
public class NetworkReceiver extends BroadcastReceiver {

    private Handler handler;
    public static int netState = -1;

    public NetworkReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        sendMessage(DeviceUtils.getNetworkType(context));
    }

    /**
     * 发送消息
     * @param netType
     */
    private void sendMessage(Integer netType) {
        Message message = new Message();
        message.what = Code.NETWORK_RECEIVER;
        Bundle bundle = new Bundle();
        bundle.putInt("netState", netType);
        message.setData(bundle);
        // The message is handled later on the handler's own looper thread, not inside onReceive.
        handler.sendMessage(message);
    }

}
