// Stand-in for the Xiaoneng chat SDK's listener interface.
package cn.xiaoneng.uiapi;

import android.view.View;

public interface XNSendGoodsBtnListener {
    void setSendGoodsBtnListener(View view, String title, String price, String pic);
}
