/*
 * Cordova plugin that maps JavaScript actions onto the Ntalker customer-service SDK. The actions
 * cover login, logout, opening a chat in TestChatActivity with optional product options, goods,
 * order and payment actions, and listing or deleting conversations. Each execute call stores its
 * callback in a static field that getList and onResume later answer through. Opening a chat sets
 * onRefresh; when the activity then passes through onStart and onResume, the stored callback gets
 * one empty success and both flags are cleared.
 */
package com.solvilio.xneng;

import android.app.Activity;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XnengPlugin extends CordovaPlugin {

    CordovaInterface cordova;
    /**
     * Because the field is static, it holds the callback of the latest execute call across all
     * instances. Each later action replaces it, including the pending one from NTalkerStartChat.
     */
    static CallbackContext callbackContext;
    /**
     * These boxed Booleans stay null until first set: onStart by the lifecycle and onRefresh by
     * NTalkerStartChat.
     */
    private Boolean onStart, onRefresh;
    private Activity activity;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        activity = cordova.getActivity();
        this.cordova = cordova;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        XnengPlugin.callbackContext = callbackContext;
        // Unknown actions leave flag false, and Cordova reports a false return as an invalid
        // action.
        boolean flag = false;

        if ("NTalkerLogin".equals(action)) {
            // The third argument arrives as a string and is parsed to int, so a non-numeric value
            // throws NumberFormatException out of execute.
            Ntalker.getBaseInstance().login(args.getString(0), args.getString(1), Integer.parseInt(args.getString(2)));
            flag = true;
        } else if ("NTalkerLogOut".equals(action)) {
            Ntalker.getBaseInstance().logout();
            flag = true;
        } else if ("NTalkerStartChat".equals(action)) {
            flag = true;
            ChatParamsBody chatparams = new ChatParamsBody();
            try {
                // The third argument holds the chat options as a JSON string. Any exception while
                // reading it sets chatparams to null, and startChat still runs without options.
                JSONObject json = new JSONObject(args.getString(2));
                if (json != null) {
                    // Each optional text field is copied only when it is present, not JSON null
                    // and not empty; otherwise it stays as constructed.
                    if (!json.isNull("startPageTitle") && !json.getString("startPageTitle").equals("")) {

                        chatparams.startPageTitle = json.getString("startPageTitle");
                    }
                    if (!json.isNull("startPageUrl") && !json.getString("startPageUrl").equals("")) {

                        chatparams.startPageUrl = json.getString("startPageUrl");
                    }
                    if (!json.isNull("matchstr") && !json.getString("matchstr").equals("")) {

                        chatparams.matchstr = json.getString("matchstr");
                    }

                    if (!json.isNull("erpParam") && !json.getString("erpParam").equals("")) {
                        chatparams.erpParam = json.getString("erpParam");
                    }

                    if (!json.isNull("kfuid") && !json.getString("kfuid").equals("")) {
                        chatparams.kfuid = json.getString("kfuid");
                    }
                    //商品内容
                    if (!json.isNull("appGoods_type")) {
                        // The value is read as a string and parsed. Only 0, 1 and 3 set anything,
                        // and a non-numeric value drops all options through the catch. For
                        // example, "3" sets the name, price and image and takes startPageUrl as
                        // the goods URL.
                        switch (Integer.parseInt(json.getString("appGoods_type"))) {
                            case 0://无
                                chatparams.itemparams.appgoodsinfo_type = 0;
                                break;
                            case 1://商品ID
                                chatparams.itemparams.appgoodsinfo_type = 1;
                                chatparams.itemparams.goods_id = json.getString("goods_id");
                                break;
                            case 3://自定义商品
                                chatparams.itemparams.appgoodsinfo_type = 3;
                                chatparams.itemparams.goods_name = json.getString("goodsTitle");
                                chatparams.itemparams.goods_price = json.getString("goodsPrice");
                                chatparams.itemparams.goods_image = json.getString("goods_imageURL");
                                chatparams.itemparams.goods_url = json.getString("startPageUrl");
                                break;
                        }
                    }
                    // Unlike the fields above, this key is read without an isNull check, so an
                    // absent clientGoods_type throws and discards all options. Values other than
                    // "0" and "1" set nothing.
                    if (json.getString("clientGoods_type").equals("0")) {//无商品
                        chatparams.itemparams.clientgoodsinfo_type = 0;

                    } else if (json.getString("clientGoods_type").equals("1")) {//浏览商品
                        chatparams.itemparams.clientgoodsinfo_type = 1;

                        chatparams.itemparams.goods_id = json.getString("goods_id");

                    }
                    // Only the value 1 is applied, and getInt also accepts a numeric string such
                    // as "1".
                    if (!json.isNull("clicktoshow_type") && json.getInt("clicktoshow_type") == 1) {
                        chatparams.itemparams.clicktoshow_type = 1;
                    }

                    if (!json.isNull("itemparam") && !json.getString("itemparam").equals("")) {
                        chatparams.itemparams.itemparam = json.getString("itemparam");
                    }
                } else {
                    chatparams = null;
                }
            } catch (Exception e) {
                chatparams = null;
            }

            // Marks a chat as opened, so the next onStart and onResume pair sends an empty
            // success.
            onRefresh = true;
            Ntalker.getBaseInstance().startChat(cordova.getActivity(), args.getString(0), args
                    .getString(1), chatparams, TestChatActivity.class);

        } else if ("NTalkerGoodsDetailAction".equals(action)) {
            flag = true;
            // These SDK calls take JavaScript arguments out of order: here 0, 1, 3, 2; the order
            // call below uses 0, 1, 3, 2, 4, 5, and the payment call uses 0, 1, 5, 2, 3, 4.
            Ntalker.getBaseInstance().startAction_goodsDetail(args.getString(0), args.getString(1),
                    args
                            .getString(3), args.getString(2));
        } else if ("NTalkerOrderAction".equals(action)) {
            flag = true;
            Ntalker.getBaseInstance().startAction_order(args.getString(0), args.getString(1), args.getString(3), args
                    .getString(2), args.getString(4), args.getString(5));
        } else if ("NTalkerPaySuccessAction".equals(action)) {
            flag = true;
            Ntalker.getBaseInstance().startAction_paySuccess(args.getString(0), args.getString(1),
                    args.getString(5), args
                            .getString(2), args.getString(3), args.getString(4));
        } else if ("NtalkerMessageList".equals(action)) {
            flag = true;
            getList();
        } else if ("NtalkerDeleteItem".equals(action)) {
            flag = true;
            Ntalker.getBaseInstance().deleteSettingInfoItem(args.getString(0));
        }
        return flag;
    }

    /**
     * This buffer is reused: each getList call clears and refills it.
     */
    List<Map<String, Object>> settinginfolist = new ArrayList<>();

    /**
     * Answers with a JSON array of conversations, or with success(0) when the SDK list is null or
     * conversion fails, so JavaScript receives one of two shapes.
     */
    private void getList() {
        if (Ntalker.getExtendInstance().conversation().getList() != null) {
            settinginfolist.clear();
            settinginfolist.addAll(Ntalker.getExtendInstance().conversation().getList());
            // After fastjson serializes the list, keys are renamed by text replacement; for
            // example, "messagecount":3 becomes "unreadMsgNum":3. Matching includes the quotes and
            // the colon.
            try {
                // 使用fastjson处理（list转jsonstring）
                String result = JSON.toJSON(settinginfolist).toString();
                //安卓返回的key和ios里展示的内容不一致,替换下
                result = result.replaceAll("\"messagecount\":", "\"unreadMsgNum\":").replaceAll("\"uname\":", "\"username\":").replaceAll
                        ("\"textmsg\":", "\"content\":").replaceAll("\"uicon\":", "\"kefuIcon\":");

                // jsonstring转jsonarray
                JSONArray jsonarray = new JSONArray(result);
                callbackContext.success(jsonarray);
            } catch (Exception e) {
                callbackContext.success(0);
            }
        } else {
            callbackContext.success(0);
        }
    }


    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        try {
            // The null checks come first because the Boolean fields are null until set, and
            // unboxing a null would throw.
            if (onStart != null && onRefresh != null && onRefresh && onStart) {
                // The success goes to whichever execute call came last, which need not be the chat
                // start.
                callbackContext.success("");
                onStart = false;
                onRefresh = false;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // This is set on every activity start, so only onRefresh limits the notification to
            // returns after a chat.
            onStart = true;
        } catch (Exception e) {
        }
    }
}
