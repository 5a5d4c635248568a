package com.daltedex.dialer.base.pref;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltedex.dialer.base.baseutil.BaseUtil;

/** Settings in the app's default SharedPreferences. */
public class PrefUtil {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseUtil.getAppContext());
    }

    public static int getKeyInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static long getKeyLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static boolean getKeyBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static String getKeyString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void setKey(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setKey(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void setKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
