/*
 * Runs BaifendPlugin through CordovaHost. Report actions must be accepted and never send a result.
 * The recommend actions answer the BfdAgent.recommendData array together with a non-empty request
 * id. Malformed arguments give an ERROR result, and an unknown action is rejected as invalid.
 * recommendData is static, so it is cleared after every test.
 */
package com.solvilio.baifend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarizo.mobile.BfdAgent;
import com.dordero.shunguang.CordovaHost;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaifendPluginTest {
    private final CordovaHost host = new CordovaHost();
    /**
     * A one-entry JSON object passed as the optional params argument, usually last.
     */
    private static final String P = "{\"k\":\"v\"}";

    @After
    public void tearDown() {
        BfdAgent.recommendData = null;
    }

    /**
     * Passes only if the action is accepted and produces no result at all.
     */
    private void reported(String action, Object... args) throws Exception {
        CordovaHost.Answer answer = host.run("BaifendPlugin", action, args);
        assertTrue(action, answer.valid);
        assertTrue(action, answer.results.isEmpty());
    }

    @Test
    public void reportsAreSentWithAndWithoutParamsAndNeverAnswered() throws Exception {
        reported("onAddItem", "i1");
        reported("onAddItem", "i1", P);
        reported("onAddUser", "u1", P);
        reported("onVisit", "i1");
        reported("onAddFav", "i1", P);
        reported("onEvent", "e1", P);
        // Price and count are sent as numbers, without and then with params.
        reported("onAddCart", "i1", 9.9, 2);
        reported("onAddCart", "i1", 9.9, 2, P);
        reported("onRmCart", "i1", P);
        // The three arrays are parallel: index 0 is i1 at 1.5 times 1, index 1 is i2 at 2 times 3.
        JSONArray ids = new JSONArray("[\"i1\",\"i2\"]"), prices = new JSONArray("[1.5,2]"), counts = new JSONArray("[1,3]");
        reported("onOrder", "o1", ids, prices, counts, 7.5, P);
        reported("onPay", "o1", "p1", ids, prices, counts, 7.5, P);
        reported("onSearch", true, "冰箱");
        reported("onSearch", false, "冰箱", P);
        reported("onPosition", 36.1, 120.4, P);
        reported("onFeedback", "a", "b");
    }

    @Test
    public void recommendAnswersDataAndRequestId() throws Exception {
        BfdAgent.recommendData = new JSONArray("[{\"iid\":\"i1\"}]");
        PluginResult result = host.run("BaifendPlugin", "recommend", "rec1", P).await();
        // The status is compared as an ordinal because getStatus returns an int.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject json = new JSONObject(result.getMessage());
        assertEquals("i1", json.getJSONArray("data").getJSONObject(0).getString("iid"));
        assertFalse(json.getString("recommendRequestId").isEmpty());
    }

    @Test
    public void recommendSearchAnswersDataAndRequestId() throws Exception {
        BfdAgent.recommendData = new JSONArray("[\"i2\"]");
        PluginResult result = host.run("BaifendPlugin", "recommendSearch", "rec2", P).await();
        JSONObject json = new JSONObject(result.getMessage());
        assertEquals("i2", json.getJSONArray("data").getString(0));
        assertTrue(json.has("recommendRequestId"));
    }

    /**
     * Passes only if the action is accepted yet its first result is ERROR, meaning the arguments
     * were rejected rather than the action.
     */
    private void failed(String action, Object... args) throws Exception {
        CordovaHost.Answer answer = host.run("BaifendPlugin", action, args);
        assertTrue(action, answer.valid);
        assertEquals(action, PluginResult.Status.ERROR.ordinal(), answer.results.get(0).getStatus());
    }

    @Test
    public void badArgsAreErrorsAndUnknownActionsAreInvalidActions() throws Exception {
        // In turn: recommend without params, params that are not JSON, a non-numeric price, and a
        // non-numeric entry in the prices array.
        failed("recommend", "rec1");
        failed("onEvent", "e1", "not json");
        failed("onAddCart", "i1", "cheap", 1);
        failed("onOrder", "o1", new JSONArray("[\"i1\"]"), new JSONArray("[\"x\"]"), new JSONArray("[1]"), 1, P);
        assertFalse(host.run("BaifendPlugin", "onFly").valid);
    }
}
