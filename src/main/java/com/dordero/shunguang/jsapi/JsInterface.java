/*
 * Base for objects bound into the web view. It keeps the activity, which also serves as the
 * Context, the HWebView, and a map from request keys to page callback ids. It builds the
 * javascript: URLs that call hdk.fireResult with an id, a quoted status and optional quoted data.
 * Subclasses override the two hooks, which return false by default.
 */
package com.dordero.shunguang.jsapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dordero.shunguang.base.widget.HWebView;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class JsInterface {

    protected Activity mActivity;
    protected Context mContext;
    protected HWebView mWebView;
    /**
     * Keys are request codes such as Code.CODE_SHARE; values are the ids the page passed in, used
     * later to fire the matching result.
     */
    protected HashMap<Object, Long> resultIdMap = new HashMap<Object, Long>();
    
    protected JsInterface(Activity activity, HWebView wv) {
        this.mActivity = activity;
        this.mContext = activity;
        this.mWebView = wv;
    }

    /**
     * The map is serialized to a JSON string and passed on as the data argument.
     */
    protected static String jsFireResult(long id, String status, Map<String, Object> resultData) {
        return jsFireResult(id, status,
                JSONObject.toJSONString(resultData));
    }
    
    protected static String jsFireResult(long id, String status){
        return jsFireResult(id, status,"");
    }
    
    /**
     * Example: id 7 and status SUCCESS with empty data give
     * javascript:hdk.fireResult(7,'SUCCESS'). Data "x" gives
     * javascript:hdk.fireResult(7,'SUCCESS','x'). Null data also drops the third argument.
     */
    protected static String jsFireResult(long id, String status, String data) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:hdk.fireResult(").append(id).append(",");
        sb.append("'").append(status).append("'");
        if (data != null && !data.isEmpty()) {
            sb.append(",'").append(data).append("'");
        }
        sb.append(")");
        LogUtils.i("JSCall: " + sb.toString());
        return sb.toString();
    }
    
    public boolean onActivityResult(int requestCode, int resultCode,
        Intent intent){
        return false;
    }
    
    public boolean onSensorChanged(float x, float y, float z){
        return false;
    }
    
}
