/*
 * Exposes a tracking agent to Cordova JavaScript by mapping each action name to a static BfdAgent
 * call, always passing the activity captured in initialize. For most actions the number of
 * arguments picks the overload: a trailing JSON string, when present, is parsed with fastjson into
 * a map of extra params. The recommend actions answer later through a callback that wraps the
 * returned data and request id. Any exception, such as a missing index, a wrong type or malformed
 * JSON, is sent to the JavaScript error callback, and execute still returns true. Unknown actions
 * return false.
 */
package com.solvilio.baifend;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.brarizo.mobile.BfdAgent;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaifendPlugin extends CordovaPlugin {

    /**
     * Set in initialize, so execute relies on Cordova calling initialize first; until then the
     * agent calls receive null.
     */
    private Activity activity;
    /**
     * A shared field that each call overwrites, so it only holds the params of the latest action.
     */
    Map<String, Object> params;
    /**
     * Static, so every plugin instance shares it and each execute call replaces it with the newest
     * context.
     */
    static CallbackContext callbackContext;
    CordovaInterface cordova;
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        activity = cordova.getActivity();
        this.cordova = cordova;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        BaifendPlugin.callbackContext = callbackContext;
        try{
            if ("onAddItem".equals(action)) {
                // A call with one argument, such as ["item42"], uses the id-only overload. Two or
                // more, such as ["item42","{\"k\":1}"], parse index 1 as a JSON object and pass it
                // as params.
                if(args.length()<2){
                    BfdAgent.onAddItem(activity,args.getString(0));
                }else{
                    // fastjson's parseObject returns a JSONObject, which is a Map<String,Object>.
                    // Malformed text throws, and the catch block reports the error.
                    params = JSON.parseObject(args.getString(1));
                    BfdAgent.onAddItem(activity,args.getString(0),params);
                }
                return true;
            } else if ("onAddUser".equals(action)) {
                if(args.length()<2){
                    BfdAgent.onAddUser(activity,args.getString(0));
                }else{
                    params = JSON.parseObject(args.getString(1));
                    BfdAgent.onAddUser(activity,args.getString(0),params);
                }
                return true;
            }   else if ("onVisit".equals(action)) {
                if(args.length()<2){
                    BfdAgent.onVisit(activity,args.getString(0));
                }else{
                    params = JSON.parseObject(args.getString(1));
                    BfdAgent.onVisit(activity,args.getString(0),params);
                }
                return true;
            }else if ("onAddFav".equals(action)) {
                params = JSON.parseObject(args.getString(1));
                BfdAgent.onEvent(activity,args.getString(0),params);
                return true;
            }else if ("onEvent".equals(action)) {
                params = JSON.parseObject(args.getString(1));
                BfdAgent.onEvent(activity,args.getString(0),params);
                return true;
            }else if ("onAddCart".equals(action)) {
                // Expects the id at 0, a price as a double at 1 and a quantity as an int at 2;
                // params at 3 are optional.
                if(args.length()<4){
                    BfdAgent.onAddCart(activity,args.getString(0),args.getDouble(1),args.getInt(2));
                }else{
                    params = JSON.parseObject(args.getString(3));
                    BfdAgent.onAddCart(activity,args.getString(0),args.getDouble(1),args.getInt(2),params);
                }
                return true;
            }else if ("onRmCart".equals(action)) {
                if(args.length()<2){
                    BfdAgent.onRmCart(activity,args.getString(0));
                }else{
                    params = JSON.parseObject(args.getString(1));
                    BfdAgent.onRmCart(activity,args.getString(0),params);
                }
                return true;
            }else if ("onOrder".equals(action)) {
                // Expects id, then three JSON arrays at indexes 1 to 3, then a double at 4 and
                // params at 5, all required. The arrays are copied element by element. Their
                // lengths are not compared, and a non-numeric entry throws, so the action answers
                // an error.
                JSONArray itemIdA = args.getJSONArray(1);
                String[] itemIds = new String[itemIdA.length()];
                for(int i=0;i<itemIdA.length();i++){
                    itemIds[i]=itemIdA.getString(i);
                }
                JSONArray priceA = args.getJSONArray(2);
                double[] prices = new double[priceA.length()];
                for(int i=0;i<priceA.length();i++){
                    prices[i]=priceA.getDouble(i);
                }
                JSONArray quantityA = args.getJSONArray(3);
                int[] quantitys = new int[quantityA.length()];
                for(int i=0;i<quantityA.length();i++){
                    quantitys[i]=quantityA.getInt(i);
                }
                params = JSON.parseObject(args.getString(5));
                BfdAgent.onOrder(activity,args.getString(0),itemIds,prices,quantitys,args.getDouble(4),params);
                return true;
            }else if ("onPay".equals(action)) {
                // Like onOrder but shifted by one: strings at 0 and 1, arrays at 2 to 4, a double
                // at 5 and params at 6, all required.
                JSONArray itemIdA = args.getJSONArray(2);
                String[] itemIds = new String[itemIdA.length()];
                for(int i=0;i<itemIdA.length();i++){
                    itemIds[i]=itemIdA.getString(i);
                }
                JSONArray priceA = args.getJSONArray(3);
                double[] prices = new double[priceA.length()];
                for(int i=0;i<priceA.length();i++){
                    prices[i]=priceA.getDouble(i);
                }
                JSONArray quantityA = args.getJSONArray(4);
                int[] quantitys = new int[quantityA.length()];
                for(int i=0;i<quantityA.length();i++){
                    quantitys[i]=quantityA.getInt(i);
                }
                params = JSON.parseObject(args.getString(6));
                BfdAgent.onPay(activity,args.getString(0),args.getString(1),itemIds,prices,quantitys,args.getDouble(5),params);
                return true;
            }else if ("onSearch".equals(action)) {
                // The boolean comes first in args, at index 0, but is passed after the string at
                // index 1.
                if(args.length()<3){
                    BfdAgent.onSearch(activity,args.getString(1),args.getBoolean(0));
                }else{
                    params = JSON.parseObject(args.getString(2));
                    BfdAgent.onSearch(activity,args.getString(1),args.getBoolean(0),params);
                }
                return true;
            }else if ("onPosition".equals(action)) {
                // Two required doubles at 0 and 1, with optional params at 2.
                if(args.length()<3){
                    BfdAgent.onPosition(activity,args.getDouble(0),args.getDouble(1));
                }else{
                    params = JSON.parseObject(args.getString(2));
                    BfdAgent.onPosition(activity,args.getDouble(0),args.getDouble(1),params);
                }
                return true;
            }else if ("recommend".equals(action)) {
                params = JSON.parseObject(args.getString(1));
                // execute returns true right away, and the answer reaches JavaScript only when the
                // agent invokes run. That call uses the callbackContext parameter of this execute
                // call, not the shared static field.
                BfdAgent.recommend(activity,args.getString(0),params,new BfdAgent.Runnable(){
                    @Override
                    public void run(String recommendRequestId, JSONArray data) {
                        try {
                            // Wraps the returned array and request id together, so JavaScript
                            // receives {data, recommendRequestId} in a single success call.
                            JSONObject jResult = new JSONObject();
                            jResult.put("data", data);
                            jResult.put("recommendRequestId", recommendRequestId);
                            callbackContext.success(jResult);
                        } catch (JSONException e) {
                            // Sent only if building the result object fails; the text is fixed and
                            // carries no detail from the exception.
                            callbackContext.error("解析异常");
                        }
                    }
                });

                return true;
            }else if ("recommendSearch".equals(action)) {
                params = JSON.parseObject(args.getString(1));
                // Same flow as recommend: the id at 0 and required params at 1, with the answer
                // delivered later through run.
                BfdAgent.recommendSearch(activity,args.getString(0),params,new BfdAgent.Runnable(){
                    @Override
                    public void run(String recommendRequestId, JSONArray data) {
                        try {
                            JSONObject jResult = new JSONObject();
                            jResult.put("data", data);
                            jResult.put("recommendRequestId", recommendRequestId);
                            callbackContext.success(jResult);
                        } catch (JSONException e) {
                            callbackContext.error("解析异常");
                        }
                    }
                });
                return true;
            }else if ("onFeedback".equals(action)) {
                // Two required strings at 0 and 1, with optional params at 2.
                if(args.length()<3){
                    BfdAgent.onFeedback(activity,args.getString(0),args.getString(1));
                }else{
                    params = JSON.parseObject(args.getString(2));
                    BfdAgent.onFeedback(activity,args.getString(0),args.getString(1),params);
                }
                return true;
            }
            else{
                // Returning false tells Cordova that this plugin does not handle the action.
                return false;
            }

        }catch (Exception e){
            // The error message can be null for some exceptions. Returning true tells Cordova the
            // action was handled, so it does not also report an unknown action.
            callbackContext.error(e.getMessage());
            return true;
        }

    }
}
