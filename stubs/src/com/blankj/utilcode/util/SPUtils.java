/* Stand-in for blankj utilcode 1.2x (com.blankj.utilcode.util.SPUtils): does the real work on the
 * app's default SharedPreferences file. */
package com.blankj.utilcode.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SPUtils {

    private static SPUtils sInstance;

    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static synchronized SPUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SPUtils(PreferenceManager.getDefaultSharedPreferences(Utils.getApp()));
        }
        return sInstance;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /** Returns "" when the key is absent. */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }
}
