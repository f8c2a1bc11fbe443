// Stand-in for the Xiaoneng chat SDK's listener interface.
package cn.xiaoneng.uiapi;

public interface XNSDKListener {
    void onClickShowGoods(int appgoodsinfo_type, int clientgoodsinfo_type, String goods_id, String goods_name,
                          String goods_price, String goods_image, String goods_url, String goods_showurl);

    void onClickMatchedStr(String matchedText, String url);

    void onError(int errorCode);

    void onChatMsg(boolean isSelfMsg, String settingId, String userName, String msgContent, long msgTime,
                   boolean isUnread, int type, String extra);

    void onUnReadMsg(String settingId, String userName, String msgContent, int unreadCount);
}
