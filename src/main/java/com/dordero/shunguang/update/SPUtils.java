/*
 * Wraps the private "update" preferences file; writes use apply, which saves in the background.
 */
package com.dordero.shunguang.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 更新相关的本地存储，取值的类型跟默认值一样
 */
public class SPUtils {
    private final SharedPreferences sp;

    public SPUtils(Context context) {
        sp = context.getSharedPreferences("update", Context.MODE_PRIVATE);
    }

    public Object get(String key, Object defaultObject) {
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        // Any non-Integer default, including null, reads a string; a key stored with another type
        // makes the getter throw ClassCastException.
        return sp.getString(key, (String) defaultObject);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void clear() {
        sp.edit().clear().apply();
    }
}
