// Stand-in for the Xiaoneng chat SDK's listener interface.
package cn.xiaoneng.uiapi;

import android.view.View;

public interface OnCustomMsgListener {
    void setCustomViewFromDB(View view, int type, String[] content);
}
