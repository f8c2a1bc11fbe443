// Stand-in for the Xiaoneng chat SDK's listener interface.
package cn.xiaoneng.uiapi;

public interface OnMsgUrlClickListener {
    void onClickUrlorEmailorNumber(int clickType, String content);
}
