/*
 * Exercises XnengPlugin against the Ntalker SDK classes on the test classpath. The login, logout,
 * goods, order, payment and delete actions are accepted and send no result. NTalkerStartChat opens
 * TestChatActivity and answers an empty string once, when the host activity resumes after the chat
 * screen. NtalkerMessageList answers "0" when there are no conversations, otherwise a JSON array
 * with the keys renamed. tearDown clears the static Ntalker.conversations so one test's list does
 * not leak into the next.
 */
package com.solvilio.xneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.xiaoneng.uiapi.Ntalker;

import com.dordero.shunguang.CordovaHost;
import com.dordero.shunguang.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XnengPluginTest {
    private final CordovaHost host = new CordovaHost();

    @After
    public void tearDown() {
        Ntalker.conversations = null;
    }

    @Test
    public void sdkCallsAreMadeAndNeverAnswered() throws Exception {
        Object[][] calls = {
                {"NTalkerLogin", "u1", "张三", "2"}, {"NTalkerLogOut"},
                {"NTalkerGoodsDetailAction", "a", "b", "c", "d"}, {"NTalkerOrderAction", "a", "b", "c", "d", "e", "f"},
                {"NTalkerPaySuccessAction", "a", "b", "c", "d", "e", "f"}, {"NtalkerDeleteItem", "kf_1"}};
        for (Object[] c : calls) {
            // Each row is an action name followed by its arguments; copying from index 1 drops the
            // name so the rest can be passed to run as varargs.
            Object[] args = new Object[c.length - 1];
            System.arraycopy(c, 1, args, 0, args.length);
            CordovaHost.Answer answer = host.run("XnengPlugin", (String) c[0], args);
            assertTrue(answer.valid);
            assertTrue(answer.results.isEmpty());
        }
    }

    @Test
    public void startChatOpensTheChatScreenAndAnswersOnReturn() throws Exception {
        String params = "{\"startPageTitle\":\"冰箱\",\"startPageUrl\":\"http://m.shop.example/g/1\",\"appGoods_type\":\"3\","
                + "\"goodsTitle\":\"冰箱\",\"goodsPrice\":\"1999\",\"goods_imageURL\":\"http://m.shop.example/1.png\",\"clientGoods_type\":\"0\"}";
        CordovaHost.Answer answer = host.run("XnengPlugin", "NTalkerStartChat", "kf_1", "客服", params);
        Intent chat = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(TestChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(answer.results.isEmpty());

        // The chat screen is built from the very intent the plugin started, so it receives
        // whatever extras the plugin put there.
        TestChatActivity screen = Robolectric.buildActivity(TestChatActivity.class, chat).setup().get();
        View item = LayoutInflater.from(screen).inflate(R.layout.item_product_list, null);
        // A custom message of type 2 carries name, price and image URL in that order; the screen
        // must fill the name and price views of item_product_list from it.
        screen.setCustomViewFromDB(item, 2, new String[]{"冰箱", "1999", "http://m.shop.example/1.png"});
        assertEquals("冰箱", ((TextView) item.findViewById(R.id.tv_product_name)).getText().toString());
        assertEquals("1999", ((TextView) item.findViewById(R.id.tv_product_price)).getText().toString());

        // Cycling the host activity through stop, restart and resume, as when the user comes back
        // from chat, makes the first pass answer "" and the second pass add nothing, so the answer
        // is sent once.
        host.controller.pause().stop().restart().start().resume();
        assertEquals("", answer.results.get(0).getStrMessage());
        host.controller.pause().stop().restart().start().resume();
        assertEquals(1, answer.results.size());
    }

    @Test
    public void messageListAnswersTheConversationsWithTheKeysRenamed() throws Exception {
        assertEquals("0", host.run("XnengPlugin", "NtalkerMessageList").results.get(0).getMessage());

        // In the answer, uname, messagecount, textmsg and uicon become username, unreadMsgNum,
        // content and kefuIcon, and the count stays a number.
        Map<String, Object> conversation = new HashMap<>();
        conversation.put("uname", "客服");
        conversation.put("messagecount", 2);
        conversation.put("textmsg", "您好");
        conversation.put("uicon", "http://m.shop.example/kf.png");
        Ntalker.conversations = Collections.singletonList(conversation);
        JSONObject first = new JSONArray(host.run("XnengPlugin", "NtalkerMessageList").results.get(0).getMessage()).getJSONObject(0);
        assertEquals("客服", first.getString("username"));
        assertEquals(2, first.getInt("unreadMsgNum"));
        assertEquals("您好", first.getString("content"));
        assertEquals("http://m.shop.example/kf.png", first.getString("kefuIcon"));
    }

    @Test
    public void missingOrBadArgsThrowAndUnknownActionsAreInvalid() throws Exception {
        assertThrows(JSONException.class, () -> host.run("XnengPlugin", "NTalkerLogin", "u1"));
        // The third NTalkerLogin argument is parsed as an integer level, so "vip" throws
        // NumberFormatException, while too few arguments throw JSONException.
        assertThrows(NumberFormatException.class, () -> host.run("XnengPlugin", "NTalkerLogin", "u1", "张三", "vip"));
        assertThrows(JSONException.class, () -> host.run("XnengPlugin", "NTalkerStartChat", "kf_1"));
        assertFalse(host.run("XnengPlugin", "NTalkerCall").valid);
    }
}
