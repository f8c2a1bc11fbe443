// Stand-in for the Xiaoneng chat SDK's entry point, with no chat service behind it: startChat opens the given chat
// screen, getList hands back the conversations a test set (null: none), everything else is kept nowhere. The base,
// plain and extend instances are one object, and so are its message(), chatHeadBar() and conversation() parts.
package cn.xiaoneng.uiapi;

import android.content.Context;
import android.content.Intent;

import cn.xiaoneng.coreapi.ChatParamsBody;

import java.util.List;
import java.util.Map;

public class Ntalker {
    private static final Ntalker INSTANCE = new Ntalker();
    public static List<Map<String, Object>> conversations;

    public static Ntalker getBaseInstance() { return INSTANCE; }
    public static Ntalker getInstance() { return INSTANCE; }
    public static Ntalker getExtendInstance() { return INSTANCE; }

    public Ntalker message() { return this; }
    public Ntalker chatHeadBar() { return this; }
    public Ntalker conversation() { return this; }

    public void login(String userId, String userName, int userLevel) {}
    public void logout() {}
    public void startAction_goodsDetail(String a, String b, String c, String d) {}
    public void startAction_order(String a, String b, String c, String d, String e, String f) {}
    public void startAction_paySuccess(String a, String b, String c, String d, String e, String f) {}
    public void deleteSettingInfoItem(String settingId) {}
    public void setSDKListener(XNSDKListener l) {}
    public void setOnMsgUrlClickListener(OnMsgUrlClickListener l) {}
    public void setOnCustomMsgListener(int type, int layout, OnCustomMsgListener l) {}
    public void sendCustomMsg(int type, String[] content) {}
    public void setOnSendGoodsListener(XNSendGoodsBtnListener l) {}
    public void setBackButtonFunctions() {}

    public void startChat(Context context, String settingId, String groupName, ChatParamsBody params, Class<?> chat) {
        context.startActivity(new Intent(context, chat));
    }

    public List<Map<String, Object>> getList() { return conversations; }
}
