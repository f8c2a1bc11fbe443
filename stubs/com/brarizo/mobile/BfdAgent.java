// Stand-in for the BfdAgent recommendation SDK: the reports go nowhere; recommend and recommendSearch answer their
// callback at once with the list a test set in recommendData (no answer while it is null).
package com.brarizo.mobile;

import android.content.Context;

import org.json.JSONArray;

import java.util.Map;
import java.util.UUID;

/**
 * recommend runs the callback synchronously on the caller's thread, each time with a new random
 * UUID as the request id, and ignores the id and params it is given; recommendSearch passes
 * straight through to it, so the search query changes nothing.
 */
public class BfdAgent {
    public static JSONArray recommendData;

    public interface Runnable {
        void run(String recommendRequestId, JSONArray data);
    }

    public static void onAddItem(Context c, String id) {}
    public static void onAddItem(Context c, String id, Map<String, Object> p) {}
    public static void onAddUser(Context c, String id) {}
    public static void onAddUser(Context c, String id, Map<String, Object> p) {}
    public static void onVisit(Context c, String id) {}
    public static void onVisit(Context c, String id, Map<String, Object> p) {}
    public static void onEvent(Context c, String id, Map<String, Object> p) {}
    public static void onAddCart(Context c, String id, double price, int count) {}
    public static void onAddCart(Context c, String id, double price, int count, Map<String, Object> p) {}
    public static void onRmCart(Context c, String id) {}
    public static void onRmCart(Context c, String id, Map<String, Object> p) {}
    public static void onOrder(Context c, String id, String[] items, double[] prices, int[] counts, double total, Map<String, Object> p) {}
    public static void onPay(Context c, String id, String payId, String[] items, double[] prices, int[] counts, double total, Map<String, Object> p) {}
    public static void onSearch(Context c, String query, boolean flag) {}
    public static void onSearch(Context c, String query, boolean flag, Map<String, Object> p) {}
    public static void onPosition(Context c, double a, double b) {}
    public static void onPosition(Context c, double a, double b, Map<String, Object> p) {}
    public static void onFeedback(Context c, String a, String b) {}
    public static void onFeedback(Context c, String a, String b, Map<String, Object> p) {}

    public static void recommend(Context c, String id, Map<String, Object> p, Runnable r) {
        if (recommendData != null) r.run(UUID.randomUUID().toString(), recommendData);
    }

    public static void recommendSearch(Context c, String id, Map<String, Object> p, Runnable r) {
        recommend(c, id, p, r);
    }
}
