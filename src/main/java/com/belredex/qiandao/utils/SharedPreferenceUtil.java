/*
 * Single shared instance that forwards every read and write to PrefDef.
 */
package com.belredex.qiandao.utils;

import android.content.Context;

import com.belredex.net.PrefDef;

/**
 * Instance-style access to the app preferences, stored through PrefDef.
 */
public class SharedPreferenceUtil {
    private static final SharedPreferenceUtil INSTANCE = new SharedPreferenceUtil();

    public static SharedPreferenceUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the context to PrefDef, which the other methods also go through.
     */
    public void init(Context context) {
        PrefDef.init(context);
    }

    public String getString(String key) {
        // null is passed as the default when the key has no stored value.
        return PrefDef.get(key, null);
    }

    public void saveString(String key, String value) {
        PrefDef.put(key, value);
    }
}
