/*
 * Holds one SharedPreferences file in a single shared instance. Builder must run, directly or
 * through getInstance, before any getter or putter, which otherwise fail on the null field. Writes
 * use apply, so they reach memory at once and disk later. putMap and getMap carry Serializable
 * objects as Base64 text of their Java serialisation inside an ordinary string entry.
 */
package com.belredex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * App-wide preference store. Builder(context) runs in MyApp.onCreate; before that the app's context is taken.
 */
public class SharedPreferencesHelper {
    private static final String PREF_NAME = "qiandao_settings";
    private static final SharedPreferencesHelper INSTANCE = new SharedPreferencesHelper();
    private SharedPreferences sp;

    private SharedPreferencesHelper() {
    }

    public static SharedPreferencesHelper getInstance() {
        // MyApp creates the DB helper, which reads these settings, before its own call to Builder.
        if (INSTANCE.sp == null && com.belredex.qiandao.MyApp.getInstance() != null) {
            INSTANCE.Builder(com.belredex.qiandao.MyApp.getInstance());
        }
        return INSTANCE;
    }

    public void Builder(Context context) {
        // The application context is kept so that the preferences do not hold on to an activity.
        sp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Null when absent. */
    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key gives 0, 0L or false, while a key stored with another type throws
        // ClassCastException.
        return sp.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return sp.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * Stores a Serializable object as Base64 text of its Java serialisation.
     */
    public void putMap(String key, Object value) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // An object that is not Serializable throws here; the catch logs it and nothing is
            // stored.
            oos.writeObject(value);
            oos.close();
            putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The object stored by putMap, or null when absent or unreadable. */
    public Object getMap(String key) {
        String text = getString(key);
        if (text == null) {
            return null;
        }
        try {
            // Decoding reverses putMap; data written for a class that has since changed fails to
            // read and yields null.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
